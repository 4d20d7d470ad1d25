/*
 * Robolectric tests for the main screen: drawer navigation, the account header, the Google sign-in
 * flow, the start counter and the Realm configuration. launch() starts the stub YouTube server,
 * builds MainActivity, reads the private drawer field by reflection and records every Firebase
 * auth callback, so tests can count sign-ins. Drawer items are clicked through their rendered rows
 * by identifier, and the main looper is idled after each step so queued UI work runs before the
 * assertions. Sign-in is driven by taking the intent the activity started for a result and feeding
 * a crafted result back to it.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.*;
import karaoke.tsyvaniuk.vasili.com.karaoke.db.CustomMigration;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets one entry per auth-state callback from the listener added in launch(); a second launch
     * in the same test adds a second listener.
     */
    private final List<String> firebaseSignIns = new ArrayList<>();
    private MainActivity activity;
    private Drawer drawer;

    /**
     * Reads a field declared on cls itself, not an inherited one; the target is null for static
     * fields, as with Realm's default configuration.
     */
    private static Object get(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private ShadowActivity launch() throws Exception {
        karaoke.stub.YouTubeStubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (Drawer) get(activity, MainActivity.class, "drawer");
        // Records each auth-state callback as a plain marker, so tests count calls without looking
        // at who is signed in.
        FirebaseAuth.getInstance().addAuthStateListener(a -> firebaseSignIns.add("in"));
        return shadowOf(activity);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls the item into view and lets the main looper run 100 ms so the RecyclerView lays out
     * the row; findViewHolderForAdapterPosition returns null for rows that are not laid out. The
     * click is followed by an idle so its effects finish.
     */
    private void click(long id) {
        android.support.v7.widget.RecyclerView rv = drawer.getRecyclerView();
        rv.scrollToPosition(drawer.getPosition(id));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(drawer.getPosition(id)).itemView.performClick();
        idle();
    }

    /**
     * Collects the profile emails in the header's current order, so tests can check both which
     * accounts appear and their order.
     */
    private List<String> headerEmails() throws Exception {
        List<String> emails = new ArrayList<>();
        for (IProfile p : ((AccountHeader) get(activity, MainActivity.class, "accountHeader")).getProfiles())
            emails.add(p.getEmail().getText().toString());
        return emails;
    }

    /** The sign-in client as after a failed connection: not connected, still auto-managed. */
    private void dropConnection() throws Exception {
        ((GoogleApiClient) get(activity, MainActivity.class, "mGoogleApiClient")).disconnect();
    }

    /**
     * Minimal sign-in result extras, an id and an id token; callers add the email and display name
     * they need.
     */
    private static Intent signInData() {
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "42").putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "tok");
    }

    @Test
    public void drawerItemsStartTheirScreens() throws Exception {
        ShadowActivity sa = launch();
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        idle();
        assertTrue(drawer.isDrawerOpen());
        // Item 1 closes the open drawer; the extra second of looper time and a draw let the close
        // finish before the drawer state is checked.
        click(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas());
        idle();
        assertFalse(drawer.isDrawerOpen());
        // Each item id starts its own action: 2 opens search, 8 opens favourites, 5 opens a share
        // chooser whose text starts with the share string, and 7 opens a browser view over https.
        click(2);
        assertEquals(SearchActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        click(8);
        assertEquals(FavoritesActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        click(5);
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(app.getString(R.string.share_app_text)));
        click(7);
        Intent browser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
        // For item 4, a resolver is registered for the http store page and activity checks are
        // turned on, so the start succeeds only if some activity handles the intent. The intent
        // actually started must carry that web URI.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        click(4);
        shadowOf(app).checkActivities(false);
        assertEquals(web, sa.getNextStartedActivity().getData());
        // Item 6 finishes the activity.
        click(6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myRecordsAsksPermissionThenAccount() throws Exception {
        // Item 3 first asks for GET_ACCOUNTS. The request shows up as exactly one
        // REQUEST_PERMISSIONS start, and nothing else has been started yet.
        ShadowActivity sa = launch();
        click(3);
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, sa.getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sa.getNextStartedActivity().getAction());
        assertNull(sa.getNextStartedActivity());
        sa.clearNextStartedActivities();
        dropConnection();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The permission callback is invoked directly with the request code the activity used, and
        // the activity answers by starting the Google sign-in intent for a result.
        activity.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult signIn = sa.getNextStartedActivityForResult();
        assertEquals(Auth.ACTION_SIGN_IN, signIn.intent.getAction());
        // The result carries an id and an email but no token. The failure toast appears, yet My
        // records still opens with the email taken from the result.
        sa.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "42").putExtra(GoogleSignInAccount.EXTRA_EMAIL, "me@mail.com"));
        idle();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        Intent records = sa.getNextStartedActivity();
        assertEquals(MyRecordsYouTubeActvity.class.getName(), records.getComponent().getClassName());
        assertEquals("me@mail.com", records.getStringExtra(MainActivity.Companion.getACCOUNT_EMAIL_KEY()));
    }

    @Test
    public void pickedProfileIsSignedInSavedAndShown() throws Exception {
        // The permission and three accounts exist before launch, so the header is built from them
        // at startup; only the two com.google accounts appear, in the order they were added.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(new Account("a@mail.com", "com.google"));
        shadowOf(am).addAccount(new Account("b@mail.com", "com.google"));
        shadowOf(am).addAccount(new Account("c@mail.com", "com.other"));
        ShadowActivity sa = launch();
        AccountHeader header = (AccountHeader) get(activity, MainActivity.class, "accountHeader");
        assertEquals(List.of("a@mail.com", "b@mail.com"), headerEmails());

        dropConnection();
        // Choosing the second profile with its listener fired starts a sign-in for that account
        // name, asking for the email as well.
        header.setActiveProfile(header.getProfiles().get(1), true);
        ShadowActivity.IntentForResult signIn = sa.getNextStartedActivityForResult();
        assertEquals("b@mail.com", signIn.intent.getStringExtra(Auth.EXTRA_ACCOUNT_NAME));
        assertTrue(signIn.intent.getBooleanExtra(Auth.EXTRA_REQUEST_EMAIL, false));
        // A successful result with an id token saves the email in the default preferences and puts
        // the name and email on the active profile. It also produces exactly one recorded auth
        // callback.
        sa.receiveResult(signIn.intent, Activity.RESULT_OK, signInData().putExtra(GoogleSignInAccount.EXTRA_EMAIL, "b@mail.com")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Bee"));
        idle();
        assertEquals("b@mail.com", PreferenceManager.getDefaultSharedPreferences(app).getString(MainActivity.Companion.getACCOUNT_EMAIL_KEY(), null));
        assertEquals("b@mail.com", header.getActiveProfile().getEmail().getText().toString());
        assertEquals("Bee", header.getActiveProfile().getName().getText().toString());
        assertEquals(1, firebaseSignIns.size());
        // Relaunching reads the saved email and puts that profile first in the header.
        launch();
        assertEquals(List.of("b@mail.com", "a@mail.com"), headerEmails());
    }

    @Test
    public void startCountGrowsAndRecordsIntentShowsFirstTab() throws Exception {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
        // Clears the counter so this test starts counting from nothing.
        prefs.clearValue(AppUtil.APP_START_COUNT_KEY);
        launch();
        assertEquals(1, prefs.getInt(AppUtil.APP_START_COUNT_KEY));
        // Each full setup of MainActivity adds one to the count, so the second activity brings it
        // to 2.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs.getInt(AppUtil.APP_START_COUNT_KEY));
        ViewPager pager = second.get().findViewById(R.id.container);
        // Moves to the second page; a new intent carrying the recordsfragment extra must bring the
        // pager back to the first page.
        pager.setCurrentItem(1);
        second.newIntent(new Intent().putExtra("recordsfragment", "recordsfragment"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void realmIsSchema4AndMigratesOldStores() throws Exception {
        // A plain default configuration is set first, so the checks below show that launch
        // replaced it with one at schema version 4 using CustomMigration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
        launch();
        // Realm keeps its default configuration in a private static field, read here with a null
        // target.
        RealmConfiguration config = (RealmConfiguration) get(null, Realm.class, "defaultConfiguration");
        assertEquals(4, config.getSchemaVersion());
        assertSame(CustomMigration.getInstance(app), config.getMigration());
        // Builds a bare schema holding only a Record type with title and songPath, then runs the
        // migration from version 0 to 4 on a DynamicRealm made through its private constructor.
        RealmSchema schema = new RealmSchema();
        schema.create("Record").addField("title", String.class).addField("songPath", String.class);
        Constructor<DynamicRealm> c = DynamicRealm.class.getDeclaredConstructor(RealmSchema.class);
        c.setAccessible(true);
        config.getMigration().migrate(c.newInstance(schema), 0, 4);
        RealmObjectSchema record = schema.get("Record"), fav = schema.get("FavoriteItem");
        // After the migration, Record has the four upload fields and FavoriteItem exists with its
        // four fields, so the migration both adds fields and creates the favourites type.
        for (String f : new String[]{"isUploadedToYouTube", "youtubeId", "thumbnail", "uploadTime"}) assertTrue(f, record.hasField(f));
        for (String f : new String[]{"id", "pic", "title", "time"}) assertTrue(f, fav.hasField(f));
    }
}
