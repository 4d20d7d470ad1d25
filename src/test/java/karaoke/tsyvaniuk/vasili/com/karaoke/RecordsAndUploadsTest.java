/*
 * Robolectric tests for local takes in the Records tab, uploads through UploadService, the consent
 * and channel-creation path, the Recent tab and the per-account My records screen. Each test
 * starts the stub YouTube server and empties the whole Firebase database first, so all data comes
 * from what the test writes. Takes are created directly in the default Realm, and the service's
 * work method is invoked by reflection on the test thread. Results are read back from Firebase
 * with single-value reads, and the main looper is idled after each step so callbacks finish before
 * the assertions.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import io.realm.Realm;
import karaoke.stub.YouTubeStubServer;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.ChannelActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.MainActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.MyRecordsYouTubeActvity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YouTubeItemWatchActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecentListFragment;
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecordsFragment;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record;
import karaoke.tsyvaniuk.vasili.com.karaoke.service.UploadService;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil;

/** Local records tab, upload to YouTube, channel page, Recent tab and My records on YouTube. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndUploadsTest {
    /**
     * The same constant serves here both as the preference key for the email and as the email
     * intent extra.
     */
    private static final String EMAIL = MainActivity.Companion.getACCOUNT_EMAIL_KEY();
    private final KaraokeApplication app = (KaraokeApplication) RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        YouTubeStubServer.start();
        // Setting the root to null empties the whole database, so each test sees only what it
        // writes itself.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @Test
    public void recordsTabRowActionsActOnSavedTake() throws Exception {
        start();
        File file = new File(app.getFilesDir(), "take.mp4");
        // Two takes are saved, and the assertions expect Take in row 0.
        Record record = take(file, "Take");
        take(new File(app.getFilesDir(), "other.mp4"), "Other");
        View row = row(records(), 0);
        assertEquals("Take", text(row, R.id.titleTv));
        assertEquals("Not uploaded", text(row, R.id.uploadedTv));
        // The menu button expands the row's actions, and the buttons below are clicked on that
        // same expanded row.
        row.findViewById(R.id.menuBtn).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.actionsLayout).getVisibility());

        // Play opens the file through a view intent typed video/mp4, and share wraps a send intent
        // carrying the file stream in a chooser, read back through EXTRA_INTENT.
        row.findViewById(R.id.playBtn).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(file), play.getData());
        assertEquals("video/mp4", play.getType());

        row.findViewById(R.id.shareBtn).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An empty name is refused, so the title stays Take in both Realm and the row; a real name
        // updates both.
        rename(row, "");
        assertEquals("Take", record.getTitle());
        assertEquals("Take", text(row(records(), 0), R.id.titleTv));
        rename(row(records(), 0), "Duet");
        assertEquals("Duet", record.getTitle());
        assertEquals("Duet", text(row(records(), 0), R.id.titleTv));

        // The take left after deleting one whose actions were open shows its own, closed.
        row(records(), 0).findViewById(R.id.deleteBtn).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(1, Realm.getDefaultInstance().where(Record.class).findAll().size());
        assertEquals(1, records().getAdapter().getItemCount());
        assertEquals("Other", text(row(records(), 0), R.id.titleTv));
        assertEquals(View.GONE, row(records(), 0).findViewById(R.id.actionsLayout).getVisibility());
    }

    /**
     * Opens the rename dialog, types into the first child of its custom frame, which is the text
     * field, confirms, and idles so the change lands.
     */
    private void rename(View row, String title) {
        row.findViewById(R.id.renameBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** End to end: a saved take, chart, upload as the chosen device account, uploaded, Recent tab. */
    @Test
    public void chartUploadsTakeThatThenShowsUploadedAndInRecentTab() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(EMAIL, "singer@gmail.com").commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("singer@gmail.com", "com.google"));
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
        start();
        File file = new File(app.getFilesDir(), "song.mp4");
        Record record = take(file, "My song");
        row(records(), 0).findViewById(R.id.menuBtn).performClick();
        row(records(), 0).findViewById(R.id.chartBtn).performClick();

        // Chart starts UploadService rather than an activity, passing the file URI, the email and
        // the title.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), upload.getData());
        assertEquals("singer@gmail.com", upload.getStringExtra(EMAIL));
        assertEquals("My song", upload.getStringExtra(MainActivity.Companion.getRECORD_TITLE_KEY()));
        runUpload(upload);

        // The only key under records is the new video id, and the bytes the stub server received
        // must match the take exactly.
        Map<?, ?> records = (Map<?, ?>) read("records");
        String id = (String) records.keySet().iterator().next();
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(YouTubeStubServer.uploadedVideo(id).toPath()));
        Map<?, ?> video = (Map<?, ?>) records.get(id);
        assertEquals(id, video.get("videoId"));
        assertEquals("singer@gmail.com", video.get("email"));
        assertEquals("My song", video.get("title"));
        assertEquals(true, read("users/singer@gmail,com/videoId/" + id));
        assertTrue(record.isUploadedToYouTube());
        // The last-upload-time preference must hold the record's uploadTime, stored as a string.
        assertEquals(String.valueOf(video.get("uploadTime")),
                SharedPreferencesUtil.getInstance(app).getString(AppUtil.LAST_UPLOAD_TIME_KEY, null));
        assertEquals("Uploaded to YouTube", text(row(records(), 0), R.id.uploadedTv));

        // Refreshing the Recent tab must pick up the newly uploaded record.
        frag(RecentListFragment.class).onRefresh();
        idle();
        assertEquals("My song", text(row(recent(), 0), R.id.titleTv));
    }

    /** Consent for an account not on the device; channel page for one without a channel. */
    @Test
    public void refusedUploadsAskMainActivityForConsentOrChannel() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(EMAIL, "newbie@gmail.com").commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("newbie@gmail.com", "com.google"));
        start();
        File file = new File(app.getFilesDir(), "a.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        runUpload(new Intent(app, UploadService.class).setData(Uri.fromFile(file)).putExtra(EMAIL, "stranger@gmail.com"));
        Intent consent = shadowOf(main).getNextStartedActivity();
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.getAction());

        runUpload(new Intent(app, UploadService.class).setData(Uri.fromFile(file)).putExtra(EMAIL, "newbie@gmail.com"));
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertNull(read("records"));

        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, channel).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // Simulated page loads: the sign-in page makes the WebView load script containing the
        // account email, and another m.youtube.com page sends it back to the channel check URL.
        // The channel-creation-done page ends the activity with RESULT_OK.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://accounts.google.com/identifier");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("'newbie@gmail.com'"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.youtube.com/oops?client=mv-google");
        assertEquals(AppUtil.YOUTUBE_CHANNEL_CHECK_URL, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.youtube.com/channel_creation_done?a=1");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentTabShowsLast20NewestFirstRefreshesAndOpensWatch() {
        // Writes 22 records with upload times 1000 to 1021; the tab keeps only the 20 newest,
        // newest first, so the rows begin t21, t20.
        for (int i = 0; i < 22; i++) {
            FirebaseDatabase.getInstance().getReference("records/v" + i)
                    .setValue(new VideoRecord("v" + i, "u@x.com", "t" + i, null, 1000L + i));
        }
        start();
        // The second pass checks that a refresh still gives the same 20 rows rather than adding to
        // them.
        for (int pass = 0; pass < 2; pass++) {
            assertEquals(20, recent().getAdapter().getItemCount());
            assertEquals("t21", text(row(recent(), 0), R.id.titleTv));
            assertEquals("t20", text(row(recent(), 1), R.id.titleTv));
            assertEquals(2, row(recent(), 1).getTop() - row(recent(), 0).getBottom()); // divider
            frag(RecentListFragment.class).onRefresh();
            idle();
        }
        // The tab's view made again for the same fragment (as back from the back stack) shows the list once.
        Fragment tab = frag(RecentListFragment.class);
        // Detaching and attaching destroys and rebuilds the fragment's view; the list must still
        // hold 20 items, not a doubled list.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        idle();
        assertEquals(20, recent().getAdapter().getItemCount());
        assertEquals("t21", text(row(recent(), 0), R.id.titleTv));
        row(recent(), 0).performClick();
        assertWatches(main, "v21");
    }

    @Test
    public void recentTabWithoutNetworkShowsNoInternet() {
        // With no active network, starting the main screen must show the no-internet toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myRecordsOnYouTubeListsTheAccountsRecords() {
        // Ids starting with a belong to singer and b1 to another user; each record also gets an
        // entry in its user's index, keyed by the comma-escaped email.
        for (String id : new String[]{"a1", "a2", "b1"}) {
            String email = id.startsWith("a") ? "singer@gmail.com" : "other@gmail.com";
            FirebaseDatabase.getInstance().getReference("records/" + id).setValue(new VideoRecord(id, email, "s" + id, null, 5L));
            FirebaseDatabase.getInstance().getReference("users/" + email.replace('.', ',') + "/videoId/" + id).setValue(true);
        }
        MyRecordsYouTubeActvity activity = Robolectric.buildActivity(MyRecordsYouTubeActvity.class,
                new Intent(app, MyRecordsYouTubeActvity.class).putExtra(EMAIL, "singer@gmail.com")).setup().get();
        // Both passes expect the two singer records in the order they were written; the second
        // pass checks that a refresh does not duplicate them.
        for (int pass = 0; pass < 2; pass++) {
            idle();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("sa1", text(row(list, 0), R.id.titleTv));
            assertEquals("sa2", text(row(list, 1), R.id.titleTv));
            activity.onRefresh();
        }
        row(activity.findViewById(R.id.recyclerView), 1).performClick();
        assertWatches(activity, "a2");
        // A single listed id whose record is missing leaves an empty list.
        FirebaseDatabase.getInstance().getReference("users/lone@gmail,com/videoId/gone").setValue(true);
        activity = Robolectric.buildActivity(MyRecordsYouTubeActvity.class,
                new Intent(app, MyRecordsYouTubeActvity.class).putExtra(EMAIL, "lone@gmail.com")).setup().get();
        idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * Builds and fully sets up a new MainActivity, replacing main, then runs queued main-looper
     * work.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Writes four bytes so the file exists, then saves a Record with its title and path in a
     * transaction; the one-slot array lets the lambda hand the object out. The returned object is
     * managed by Realm, so later reads of it see changes the app makes.
     */
    private Record take(File file, String title) throws Exception {
        Files.write(file.toPath(), new byte[]{7, 8, 9, 10});
        Record[] record = new Record[1];
        Realm.getDefaultInstance().executeTransaction(r -> {
            record[0] = r.createObject(Record.class);
            record[0].setTitle(title);
            record[0].setSongPath(file.getPath());
        });
        idle();
        return record[0];
    }

    /**
     * Builds the service with create() only, then calls its onHandleIntent directly by reflection,
     * so the upload runs synchronously on the test thread before the looper is idled.
     */
    private void runUpload(Intent intent) throws Exception {
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        Method handle = UploadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        idle();
    }

    /**
     * Returns the first fragment of the given type held by the main activity, or null if none is
     * there.
     */
    private <T extends Fragment> T frag(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * The records fragment's root view is itself the RecyclerView.
     */
    private RecyclerView records() {
        return (RecyclerView) frag(RecordsFragment.class).getView();
    }

    private RecyclerView recent() {
        return frag(RecentListFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Works only for a laid-out row; otherwise findViewHolderForAdapterPosition returns null and
     * this throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertWatches(Activity from, String videoId) {
        Intent watch = shadowOf(from).getNextStartedActivity();
        assertEquals(YouTubeItemWatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(videoId, watch.getStringExtra(AppUtil.SONG_ID_KEY));
    }

    /**
     * The single-value read delivers its callback on the main looper, so idling lets it run before
     * the value is returned. A missing path or a cancelled read gives null.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
