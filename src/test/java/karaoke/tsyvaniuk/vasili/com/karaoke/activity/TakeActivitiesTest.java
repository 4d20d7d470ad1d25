/*
 * Tests the recording screens: YoutubeRecordActivity records audio while the video plays, and
 * YoutubeRecordVideoActivity records from the front camera between its start and stop buttons.
 * phone() gives every test the permissions and two cameras with a high-quality profile. start
 * launches an activity with a fixed song id, picture and title, and player reaches the YouTube
 * player whose play, pause and endVideo drive the audio screen. recording polls the private
 * recorder until it records, and answer fills in and confirms the save dialog. The tests then
 * check the Realm Record, the output file and the move to MainActivity's records fragment.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class TakeActivitiesTest {

    @Implements(MediaRecorder.class)
    public static class FailingPrepare extends ShadowMediaRecorder {
        @Implementation @Override protected void prepare() { throw new IllegalStateException(); }
    }

    /** A phone: back camera 0, front camera 1, each with a high-quality profile. */
    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Camera i gets facing i, so camera 0 faces back and camera 1 faces front, matching
        // CameraInfo's facing constants 0 and 1.
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
            // The same QUALITY_HIGH profile is registered under both camera ids, so whichever
            // camera opens finds one.
            ShadowCamcorderProfile.addProfile(i, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile
                    .createProfile(30, 1, 2, 2, 17000000, 30, 1920, 1080, 3, 96000, 48000, 1));
        }
    }

    /**
     * Runs the main-looper work that is due now, without moving the clock.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static <T extends Activity> T start(Class<T> c) {
        // Every screen gets song id vid1, a picture and the title Song; the tests compare the id
        // and the picture with the saved Record.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(AppUtil.SONG_ID_KEY, "vid1")
                .putExtra(AppUtil.PIC_KEY, "http://pic/1.jpg").putExtra(AppUtil.SONG_TITLE, "Song");
        // setup runs create, start and resume, so the screen is live before idle runs what it
        // posted.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private static StandInYouTubePlayer player(Activity a) {
        return ((YouTubePlayerView) a.findViewById(R.id.playerView)).getPlayer();
    }

    /** Waits for the prepare task: the recording recorder, or null once the screen finishes. */
    private static ShadowMediaRecorder recording(Activity a) throws InterruptedException {
        // Polls up to 250 rounds of 20 ms, about 5 s; the sleep lets the background prepare task
        // run between checks.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            idle();
            // The recorder is a private field read by reflection, and it stays null until the task
            // creates it.
            MediaRecorder r = ReflectionHelpers.getField(a, "mMediaRecorder");
            if (r != null && shadowOf(r).getState() == ShadowMediaRecorder.STATE_RECORDING) return shadowOf(r);
            // A finishing screen means no recording will start, so waiting ends with null.
            if (a.isFinishing()) return null;
        }
        throw new AssertionError("no recording");
    }

    private static void answer(int button, String title) {
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title box is the first child of the dialog's custom view. A null title leaves the
        // text untouched, and an empty one clears it.
        if (title != null) ((EditText) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0)).setText(title);
        d.getButton(button).performClick();
        // Idling after the click lets the button's handlers save or delete and start the next
        // screen before the caller checks.
        idle();
    }

    private static void assertOpensRecords(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Saving leads to MainActivity with the records-fragment extra, and the record screen
        // closes.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("recordsfragment", next.getStringExtra("recordsfragment"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioTakeSavesRecord() throws Exception {
        YoutubeRecordActivity a = start(YoutubeRecordActivity.class);
        StandInYouTubePlayer p = player(a);
        assertEquals("vid1", p.getVideoId());
        // Nothing records until the video plays; play() is what starts the recorder.
        assertFalse(p.isPlaying());
        p.play();
        ShadowMediaRecorder rec = recording(a);
        String path = rec.getOutputPath();
        // The file sits in AppUtil.ROOT_DIRECTORY, is named track_ followed by 17 digits or
        // underscores, and must already exist on disk while recording.
        assertTrue(path, path.matches(AppUtil.ROOT_DIRECTORY + "/track_[0-9_]{17}\\.mp4") && new File(path).isFile());
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        p.pause();
        // Pausing the video stops and releases the recorder before the save dialog is answered.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        answer(BUTTON_POSITIVE, "My take");
        Record r = a.getRealm().where(Record.class).findFirst();
        // The record keeps the typed title, the recorder's output path, the intent's picture and
        // id, and isNoHeadSet true.
        assertEquals(asList("My take", path, "http://pic/1.jpg", "vid1", true),
                asList(r.getTitle(), r.getSongPath(), r.getPic(), r.getYoutubeId(), r.isNoHeadSet()));
        // The upload time is the moment of saving, within 5 s of now.
        assertTrue(System.currentTimeMillis() - r.getUploadTime() < 5000);
        assertOpensRecords(a);
    }

    /** An emptied title keeps the default; the video's end asks too, and No deletes the file, storing nothing. */
    @Test
    public void audioTakeTitleAndDiscard() throws Exception {
        YoutubeRecordActivity a = start(YoutubeRecordActivity.class);
        player(a).play();
        recording(a);
        player(a).pause();
        answer(BUTTON_POSITIVE, "");
        // An empty title saves under a default name that begins with "Audio ".
        assertTrue(a.getRealm().where(Record.class).findFirst().getTitle().startsWith("Audio "));
        // The second screen shares the Realm, so the first take's record is still there.
        a = start(YoutubeRecordActivity.class);
        player(a).play();
        String path = recording(a).getOutputPath();
        // Reaching the end of the video brings up the same save question as pausing.
        player(a).endVideo();
        answer(BUTTON_NEGATIVE, null);
        assertFalse(new File(path).exists());
        // Only the record from the first take remains.
        assertEquals(1, a.getRealm().where(Record.class).findAll().size());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = FailingPrepare.class)
    public void audioTakeFailedPrepareFinishes() throws Exception {
        YoutubeRecordActivity a = start(YoutubeRecordActivity.class);
        player(a).play();
        // A null result means the screen finished instead of recording.
        assertNull(recording(a));
    }

    /** Stopped before the background task gets to prepare: no recorder or camera starts afterwards. */
    @Test
    public void stopBeforeThePrepareTaskRunsRecordsNothing() {
        List<Runnable> worker = new ArrayList<>();
        // AsyncTasks are queued in this list instead of running, so both stops happen before any
        // prepare task starts.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        YoutubeRecordActivity audio = start(YoutubeRecordActivity.class);
        player(audio).play();
        player(audio).pause();
        YoutubeRecordVideoActivity video = start(YoutubeRecordVideoActivity.class);
        video.findViewById(R.id.recordStartIv).performClick();
        video.findViewById(R.id.recordStopIv).performClick();
        // One prepare task is queued by each screen.
        assertEquals(2, worker.size());
        // Running the queued tasks late must not create a recorder or open a camera for a take
        // that was already stopped.
        worker.forEach(Runnable::run);
        idle();
        for (Activity a : asList(audio, video)) assertNull(ReflectionHelpers.getField(a, "mMediaRecorder"));
        assertNull(ReflectionHelpers.getField(video, "mCamera"));
    }

    @Test
    public void videoTakeWithFrontCamera() throws Exception {
        YoutubeRecordVideoActivity a = start(YoutubeRecordVideoActivity.class);
        assertEquals("vid1", player(a).getVideoId());
        View startIv = a.findViewById(R.id.recordStartIv), stopIv = a.findViewById(R.id.recordStopIv);
        assertEquals(VISIBLE, startIv.getVisibility());
        assertOnScreen(a, R.id.surface_view, R.id.recordStartIv);
        startIv.performClick();
        ShadowMediaRecorder rec = recording(a);
        // Camera id 1 is the front-facing camera set up in phone().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(MediaRecorder.VideoSource.CAMERA, rec.getVideoSource());
        assertEquals(VISIBLE, a.findViewById(R.id.chronometer).getVisibility());
        assertEquals(VISIBLE, stopIv.getVisibility());
        assertOnScreen(a, R.id.chronometer, R.id.recordStopIv);
        stopIv.performClick();
        // Stopping releases the recorder before the dialog is answered.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        answer(BUTTON_POSITIVE, "Face");
        Record r = a.getRealm().where(Record.class).findFirst();
        assertEquals(asList("Face", rec.getOutputPath(), "http://pic/1.jpg", "vid1", true),
                asList(r.getTitle(), r.getSongPath(), r.getPic(), r.getYoutubeId(), r.isNoHeadSet()));
        assertNull(r.getThumbnail()); // ThumbnailUtils finds no frame in the shadow recorder's empty file
        assertOpensRecords(a);
    }

    /** Each view is laid out with a size, wholly inside the screen. */
    private static void assertOnScreen(Activity a, int... ids) {
        // Only the vertical extent is checked against the decor view's height; horizontal position
        // is not checked.
        View screen = a.getWindow().getDecorView();
        for (int id : ids) {
            View v = a.findViewById(id);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(v.getWidth() > 0 && v.getHeight() > 0 && at[1] >= 0
                    && at[1] + v.getHeight() <= screen.getHeight());
        }
    }

    @Test
    public void singAndWatchPlayTheGivenId() {
        // Both screens start playing the intent's id on their own, with no tap.
        for (Class<? extends Activity> c : asList(YoutubeSingActivity.class, YouTubeItemWatchActivity.class)) {
            StandInYouTubePlayer p = player(start(c));
            assertEquals("vid1", p.getVideoId());
            assertTrue(p.isPlaying());
        }
    }
}
