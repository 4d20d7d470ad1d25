/*
 * Reports a failed YouTube player start to the user; subclasses start the player and handle
 * success, while this class handles failure. A recoverable cause gets the player library's own
 * dialog under request code RECOVERY_DIALOG_REQUEST, any other cause a long toast with the
 * result's text.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the player screens: shows why the YouTube player could not start.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * Request code passed with the recovery dialog; 1 is the only code used here.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * A user-recoverable error shows the result's own dialog, any other a message.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, "YouTube player error: " + errorReason, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each subclass returns the view it initialized the player on.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
