/*
 * Drives SearchActivity under Robolectric through its search field, suggestion popup, result list,
 * favourite stars and result taps. It then checks what the screen, Realm, shared preferences and
 * Firebase hold. setUp starts karaoke.stub.YouTubeStubServer, empties the Firebase root and clears
 * the ad flag before each test, so tap counts and ad alternation start fresh. Answers arrive from
 * other threads, so every test waits in waitFor, which advances the paused main looper and real
 * time together, before reading the adapter through titles() or the stored tap count through
 * count().
 */
package karaoke.tsyvaniuk.vasili.com.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import karaoke.tsyvaniuk.vasili.com.karaoke.activity.SearchActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites.FavoriteItem;
import karaoke.tsyvaniuk.vasili.com.karaoke.rest.WebApiManager;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;
    private AutoCompleteTextView field;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        karaoke.stub.YouTubeStubServer.start();
        // Wiping the whole database means count() sees only the current test's taps, so tap n
        // reads n.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Each test starts with no flag; the ad test expects "1" after tap 1 and null after tap 2.
        SharedPreferencesUtil.getInstance(activity).clearValue("ads_showed_key");
        field = activity.findViewById(R.id.autoCompleteTv);
        results = activity.findViewById(R.id.resultLv);
    }

    /** Runs the main looper for up to 5 s until the condition holds (or, with null, for 0.5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // With a condition this runs up to 250 rounds of 20 ms (5 s) and stops once the condition
        // holds; with null it runs a fixed 25 rounds (0.5 s).
        for (int i = 0; i < (done == null ? 25 : 250) && (done == null || !done.getAsBoolean()); i++) {
            // Advancing the looper clock runs posted and delayed main-thread work, and the real
            // sleep lets responses from other threads arrive before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A condition still false after 5 s fails here rather than at a later, less clear
        // assertion.
        assertTrue(done == null || done.getAsBoolean());
    }

    private void search(String text) {
        field.setText(text);
        // Sends the keyboard's search action, as if search were pressed after typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> titles() {
        // Lays the ListView out so its child rows exist; the loop below reads only laid-out
        // children.
        shadowOf(results).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.videoTitleTv)).getText().toString());
        }
        return titles;
    }

    @Test
    public void suggestionsFromThreeLettersAndPickedSuggestionShowsResults() throws Exception {
        field.setText("qu");
        // Two letters are below the field's threshold, so no suggestions are expected yet.
        assertFalse(field.enoughToFilter());
        field.setText("que");
        ListAdapter suggestions = field.getAdapter();
        // The adapter is polled because suggestions fill it asynchronously after the third letter.
        waitFor(() -> suggestions.getCount() == 4);
        assertEquals("queen - bohemian rhapsody (karaoke version)", suggestions.getItem(0));
        field.showDropDown();
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        // The popup's list must be laid out before performItemClick can click row 0.
        shadowOf(popup.getListView()).populateItems();
        popup.performItemClick(0);
        waitFor(() -> results.getAdapter().getCount() == 1);
        // The suggestion is lower case, while the result keeps the title's own case.
        assertEquals(Arrays.asList("Queen - Bohemian Rhapsody (Karaoke Version)"), titles());
    }

    @Test
    public void emptyFieldFailedRequestNothingFoundAndClearButton() throws Exception {
        search("");
        // No condition can prove that nothing arrives, so the test waits a fixed half second and
        // then expects zero rows.
        waitFor(null);
        assertEquals(0, results.getAdapter().getCount());
        search("abba");
        waitFor(() -> results.getAdapter().getCount() == 2);
        // A refused connection (through a dead proxy; a new WebApiManager drops pooled connections).
        java.lang.reflect.Field instance = WebApiManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulling the static sInstance makes the next request go through a newly built
        // WebApiManager.
        instance.set(null, null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // An empty list removes Java's default exemption of localhost and 127.* from the proxy, so
        // local requests also go to port 1 and are refused.
        System.setProperty("http.nonProxyHosts", "");
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        shadowOf(activity).setCurrentFocus(field);
        // The keyboard is shown first so that its hiding proves the failed request was handled.
        keyboard.showSoftInput(field, 0);
        try {
            search("qu"); // answered or failed, the app hides the keyboard
            waitFor(() -> !shadowOf(keyboard).isSoftInputVisible());
        } finally {
            // Cleared in finally so that a failing wait cannot leave later tests behind a dead
            // proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // The failed request leaves the earlier abba rows in place.
        assertEquals(Arrays.asList("ABBA - Dancing Queen (Karaoke Version)", "ABBA - Mamma Mia (Karaoke Version)"), titles());
        TextView nothingFound = activity.findViewById(R.id.nothingFoundTv);
        search("zzz");
        waitFor(() -> nothingFound.getVisibility() == View.VISIBLE);
        // An empty answer replaces the list with the nothing-found text.
        assertEquals(View.GONE, results.getVisibility());
        View clear = activity.findViewById(R.id.delTextIb);
        // The clear button shows while the field has text and hides once it is empty.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void starTogglesFavouriteOfTheItemTheRowShows() throws Exception {
        search("queen");
        waitFor(() -> results.getAdapter().getCount() == 4);
        ListAdapter adapter = results.getAdapter();
        // Rows are built straight from the adapter, with no layout, so the test controls which
        // view gets recycled.
        View row = adapter.getView(0, null, results);
        row.findViewById(R.id.favoriteIv).performClick();
        // The row recycled for the second result stars that result, both ways.
        View star = adapter.getView(1, row, results).findViewById(R.id.favoriteIv);
        // A recycled row must not carry the first row's pressed star over to a result that is not
        // a favourite.
        assertFalse(star.isPressed());
        star.performClick();
        // A second click on the same star removes only that result's id and keeps the first.
        assertEquals(Arrays.asList("qBr7Hm2xKa1", "qWr9Tc4yLb2"), favouriteIds());
        star.performClick();
        assertEquals(Arrays.asList("qBr7Hm2xKa1"), favouriteIds());
    }

    private List<String> favouriteIds() {
        List<String> ids = new ArrayList<>();
        for (FavoriteItem item : activity.getRealm().where(FavoriteItem.class).findAll()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void resultTapsCountPicksAndShowTheAdOnAlternateTapsBeforeTheDialog() throws Exception {
        search("adele");
        waitFor(() -> results.getAdapter().getCount() == 1);
        // Lays out the single row so performItemClick has a child view to click.
        titles();
        for (int tap = 1; tap <= 3; tap++) {
            shadowOf(results).performItemClick(0);
            // The flag alternates between taps: taps 1 and 3 expect "1", and tap 2 expects null.
            assertEquals("tap " + tap, tap % 2 == 1 ? "1" : null,
                    SharedPreferencesUtil.getInstance(activity).getString("ads_showed_key", null));
            // Every tap adds one more shown dialog, whether or not the flag was set, and the
            // newest one is open.
            assertEquals(tap, ShadowDialog.getShownDialogs().size());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Each tap adds exactly one to the video's count.
            assertEquals(tap, count("aHe7Fq4sUk_"));
        }
    }

    private long count(String videoId) {
        // A one-element array lets the anonymous listener write its result back to this method.
        long[] count = {0};
        // The path joins "search", the default locale's country code and the video id, e.g.
        // search/US/aHe7Fq4sUk_ when the country is US.
        FirebaseDatabase.getInstance().getReference("search/" + Locale.getDefault().getCountry() + "/" + videoId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Object value = snapshot.child("count").getValue();
                        // A missing count reads as 0; a stored count may come back as any Number,
                        // so it goes through longValue.
                        count[0] = value == null ? 0 : ((Number) value).longValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling delivers the single-value callback before count[0] is read; a callback that
        // arrives later leaves 0.
        shadowOf(Looper.getMainLooper()).idle();
        return count[0];
    }
}
