/*
 * Robolectric tests for the favourites screen. After launch, two favourites are written into the
 * activity's own Realm, and the tests check that the list shows them and that remove updates it at
 * once. They also check that tapping a row opens a dialog whose buttons request permissions and
 * then start one of three singing screens. Row views exist only after the RecyclerView is measured
 * and laid out, which row() forces on every call. Dialogs are read only after the main looper has
 * been idled.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import karaoke.tsyvaniuk.vasili.com.karaoke.activity.FavoritesActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordVideoActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeSingActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites.FavoriteItem;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    /**
     * Every favourite gets this same picture URL, and assertStarted expects it back in the pic
     * extra.
     */
    private static final String PIC = "http://127.0.0.1/thumb/aHe7Fq4sUk_.png";
    private FavoritesActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list = activity.findViewById(R.id.videoListRecView);
        // The favourites are written after setup, so the assertions depend on the list picking up
        // this later Realm change; the first favourite written becomes row 0.
        activity.getRealm().executeTransaction(realm -> {
            favourite(realm, "aHe7Fq4sUk_", "Adele - Hello");
            favourite(realm, "bSm3Yg8iPl0", "Let It Be");
        });
    }

    /**
     * Must be called inside a Realm transaction, because createObject is only allowed there.
     */
    private static void favourite(Realm realm, String id, String title) {
        FavoriteItem item = realm.createObject(FavoriteItem.class);
        item.setId(id);
        item.setTitle(title);
        item.setPic(PIC);
    }

    /**
     * Forces measure and layout at 480 by 800 before reading a child, because the RecyclerView
     * creates row views only during layout. The index is a child position, so it matches the
     * adapter position only while the list is not scrolled.
     */
    private View row(int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    /**
     * Always taps the first row, then idles the main looper so the work queued by the click runs
     * before the most recently shown dialog is read.
     */
    private AlertDialog openDialog() {
        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsRemovesLiveAndTapOpensTheDialog() {
        assertEquals("Adele - Hello", ((TextView) row(0).findViewById(R.id.videoTitleTv)).getText().toString());
        assertEquals(2, list.getChildCount());
        // Removing the first favourite moves Let It Be up to row 0 and leaves one child, so the
        // dialog opened next in this test is for Let It Be.
        row(0).findViewById(R.id.removeIv).performClick();
        assertEquals("Let It Be", ((TextView) row(0).findViewById(R.id.videoTitleTv)).getText().toString());
        assertEquals(1, list.getChildCount());
        AlertDialog dialog = openDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Record", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void dialogAsksPermissionsThenStartsTheChosenScreen() {
        // Without a front camera the negative button is hidden, and with one it is visible; each
        // state is checked on a freshly opened dialog, after the feature flag has been changed.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        assertEquals(View.GONE, openDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        AlertDialog dialog = openDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Before any grant, the positive button asks for audio and storage only.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With audio and storage granted, the negative button still asks for all three
        // permissions, camera included.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertArrayEquals(new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drains every permission-request intent queued so far, so the next started activity that
        // assertStarted reads is the chosen screen itself.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
        // With audio and storage granted, the positive button starts the record screen. Once the
        // camera is also granted, the negative button starts the video screen and the neutral
        // button starts the sing screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(YoutubeRecordActivity.class);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        openDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertStarted(YoutubeRecordVideoActivity.class);
        openDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertStarted(YoutubeSingActivity.class);
    }

    /**
     * Takes the next started activity and checks its class, then checks that the song id, picture
     * and title extras all carry the first favourite, Adele - Hello.
     */
    private void assertStarted(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("aHe7Fq4sUk_", intent.getStringExtra("song_id_key"));
        assertEquals(PIC, intent.getStringExtra("pic_key"));
        assertEquals("Adele - Hello", intent.getStringExtra("song_title"));
    }
}
