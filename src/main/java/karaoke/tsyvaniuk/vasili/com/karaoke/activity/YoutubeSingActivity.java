/*
 * Shows a YouTube player for the video id passed in the launching intent. onCreate inflates the
 * layout and starts player initialization with this activity as listener. The player library then
 * calls either onInitializationSuccess here or the failure handler in the base class.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;

/**
 * Plays the chosen video to sing along, without recording.
 */
public class YoutubeSingActivity extends YouTubeFailureRecoveryActivity {
    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        playerView = findViewById(R.id.playerView);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video and position, so loading again would restart
        // the video from the start.
        if (!wasRestored) {
            player.loadVideo(getIntent().getStringExtra(AppUtil.SONG_ID_KEY));
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The same view that initialize was called on, so the base class and this activity refer
        // to one player.
        return playerView;
    }
}
