/*
 * Uploads one take per intent on IntentService's worker thread, then records the result.
 * onHandleIntent builds an OAuth credential for the account named in the intent and sends the file
 * to YouTube as a public video titled from the intent. On success it posts onUploaded to the main
 * thread. onUploaded writes the upload under records and users in Firebase, flags the matching
 * local Record and stores the upload time. Failures that need the user's action become a local
 * broadcast for MainActivity; other failures are only logged.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.inject.Inject;

import io.realm.Realm;
import karaoke.tsyvaniuk.vasili.com.karaoke.KaraokeApplication;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.MainActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.constant.Auth;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.FireBaseConstant;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil;

/**
 * Uploads a take to the chosen account's YouTube channel, then lists it in the Firebase database
 * and marks the local Record uploaded. When the account needs the user's consent or a channel,
 * MainActivity is asked through a REQUEST_AUTHORIZATION_INTENT broadcast.
 */
public class UploadService extends IntentService {
    private static final String TAG = "UploadService";
    @Inject
    public Realm realm;

    public UploadService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        // onCreate runs on the main thread, so the injected Realm belongs to that thread and must
        // only be used there.
        super.onCreate();
        ((KaraokeApplication) getApplication()).getComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The data Uri is read through the content resolver, and its path later locates the
        // matching Record.
        Uri fileUri = intent.getData();
        String email = intent.getStringExtra(MainActivity.Companion.getACCOUNT_EMAIL_KEY());
        String title = intent.getStringExtra(MainActivity.Companion.getRECORD_TITLE_KEY());
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(Auth.SCOPES));
        credential.setSelectedAccountName(email);
        // The client's root is the API base without its service path.
        YouTube youTube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(AppUtil.YOUTUBE_API_URL.replace(YouTube.DEFAULT_SERVICE_PATH, ""))
                .setApplicationName("Karaoke")
                .build();
        // Only snippet and status are sent, matching the parts named in the insert call.
        Video video = new Video()
                .setSnippet(new VideoSnippet().setTitle(title))
                .setStatus(new VideoStatus().setPrivacyStatus("public"));
        // try-with-resources closes the stream both on success and on every caught error.
        try (InputStream stream = getContentResolver().openInputStream(fileUri)) {
            // execute blocks this worker thread for the whole upload.
            Video uploaded = youTube.videos()
                    .insert(Arrays.asList("snippet", "status"), video, new InputStreamContent("video/*", stream))
                    .execute();
            // Realm and Firebase work moves to the main thread because the injected Realm belongs
            // to it.
            new Handler(Looper.getMainLooper()).post(() -> onUploaded(uploaded.getId(), email, title, fileUri.getPath()));
        } catch (UserRecoverableAuthIOException e) {
            // This catch and the next must come before the IOException catch, since both exception
            // types extend IOException. The carried intent lets MainActivity show the consent
            // screen.
            requestAuthorization(MainActivity.Companion.getREQUEST_AUTHORIZATION_INTENT_PARAM(), e.getIntent());
        } catch (GoogleJsonResponseException e) {
            Log.e(TAG, "Upload refused", e);
            // Only the first error's reason is checked. An account without a YouTube channel gets
            // the sign-up request, and other refusals are only logged.
            if (e.getDetails() != null && !e.getDetails().getErrors().isEmpty()
                    && "youtubeSignupRequired".equals(e.getDetails().getErrors().get(0).getReason())) {
                requestAuthorization(MainActivity.Companion.getREQUEST_AUTHORIZATION_INTENT_PARAM_2(), "youtubeSignupRequired");
            }
        } catch (IOException e) {
            Log.e(TAG, "Upload failed", e);
        }
    }

    private void requestAuthorization(String param, Object value) {
        Intent intent = new Intent(MainActivity.Companion.getREQUEST_AUTHORIZATION_INTENT());
        // The value must be an Intent or a String; anything else fails the String cast.
        if (value instanceof Intent) {
            intent.putExtra(param, (Intent) value);
        } else {
            intent.putExtra(param, (String) value);
        }
        // A local broadcast reaches only receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs on the main thread, where the app's Realm lives.
     */
    private void onUploaded(String videoId, String email, String title, String songPath) {
        long uploadTime = System.currentTimeMillis();
        // Matches on songPath, which equals the upload Uri's path when that Uri was built from the
        // file, as RecordsFragment.onChartClick builds it. A miss leaves the picture null and sets
        // no local flag.
        Record record = realm.where(Record.class).equalTo("songPath", songPath).findFirst();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference(FireBaseConstant.RECORDS).child(videoId)
                .setValue(new VideoRecord(videoId, email, title, record != null ? record.getPic() : null, uploadTime));
        // Firebase keys may not contain '.', so every dot in the email becomes a comma. This node
        // matches User's videoId map.
        database.getReference(FireBaseConstant.USERS).child(email.replaceAll("\\.", ","))
                .child("videoId").child(videoId).setValue(true);
        if (record != null) {
            realm.executeTransaction(r -> record.setUploadedToYouTube(true));
        }
        // Stored as a decimal string of epoch milliseconds.
        SharedPreferencesUtil.getInstance(this).putString(AppUtil.LAST_UPLOAD_TIME_KEY, String.valueOf(uploadTime));
    }
}
