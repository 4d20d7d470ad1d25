/*
 * Robolectric tests that start the app the way the launcher does, check the first screen and its
 * startup side effects, and render that screen to a PNG. A second test checks that a recording
 * request keeps its fields across a Parcel round trip. The stub YouTube server is started before
 * the activity is built.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import karaoke.tsyvaniuk.vasili.com.karaoke.activity.MainActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.record.RecordRequest;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil;

/**
 * Starts the app as the launcher does and saves a picture of the main screen to
 * target/main-screen.png (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherIntentStartsMainScreen() throws Exception {
        karaoke.stub.YouTubeStubServer.start();
        KaraokeApplication app = (KaraokeApplication) RuntimeEnvironment.getApplication();
        // Resolves the launch intent from the manifest, so the next assertion fails if the
        // launcher entry does not point at MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives the activity through create, start, resume and visible, so the whole
        // layout is inflated before any view is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("My records", tabs.getTabAt(0).getText().toString());
        assertEquals("Recent", tabs.getTabAt(1).getText().toString());
        // Startup must leave the thumbnails directory and the autocomplete file on disk, and the
        // start counter must read 1 after this single launch.
        assertTrue(new File(AppUtil.THUMBNAILS_DIRECTORY).isDirectory());
        assertTrue(new File(AppUtil.TEMP_AUTOCOMPLETE_FILE_PATH).isFile());
        assertEquals(1, SharedPreferencesUtil.getInstance(app).getInt(AppUtil.APP_START_COUNT_KEY));

        // The decor view is measured and laid out explicitly at 480 by 800, so the bitmap of the
        // same size captures the whole view tree at a known size.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist; otherwise the stream constructor throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void recordRequestSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        new RecordRequest("id-1", "/sdcard/take.mp4", 1500L).writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; without this, createFromParcel would start reading at
        // the end of the written data.
        parcel.setDataPosition(0);
        RecordRequest copy = RecordRequest.CREATOR.createFromParcel(parcel);
        assertEquals("id-1", copy.getRequestId());
        assertEquals("/sdcard/take.mp4", copy.getDestinationPath());
        assertEquals(1500L, copy.getRecordingTimeIntervalMs());
    }
}
