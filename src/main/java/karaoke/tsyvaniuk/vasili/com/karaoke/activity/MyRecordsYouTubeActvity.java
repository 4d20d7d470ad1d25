/*
 * Lists the chosen account's YouTube records from Firebase Realtime Database, with
 * pull-to-refresh. onCreate turns the account email into a key and calls getVideos, which reads
 * users/<key> for a map of video ids. getData then reads each id under records and collects the
 * results in recordList. Once every read has answered, setData drops nulls and binds or refreshes
 * the adapter. onRefresh clears the list and repeats the chain, and tapping a row opens the watch
 * screen with that video id.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.MyRecordYouTubeRecyclerAdapter;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.User;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;
import karaoke.tsyvaniuk.vasili.com.karaoke.interfaces.IOnVideoMyRecordYouTubeClick;
import karaoke.tsyvaniuk.vasili.com.karaoke.recyclerview.DividerItemDecoration;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.NetworkUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.ToastUtil;

public class MyRecordsYouTubeActvity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MyRecordsYouTubeActvity";
    /**
     * Handed to the adapter in setData; after that it is only cleared and refilled, not
     * reassigned, so notifyDataSetChanged shows its current contents.
     */
    private List<VideoRecord> recordList;
    private MyRecordYouTubeRecyclerAdapter adapter;
    private String mChosenAccountEmail;
    /**
     * The email with every '.' replaced by ','; it forms the users/ path read in getVideos.
     */
    private String emailId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Row-click callback handed to the adapter; it forwards the tapped record to
     * startWatchActivity.
     */
    private IOnVideoMyRecordYouTubeClick iOnVideoRecordClick = new IOnVideoMyRecordYouTubeClick() {

        @Override
        public void onPlayClick(VideoRecord videoRecord) {
            startWatchActivity(videoRecord);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_records_youtube_actvity);
        initToolBar();
        // The intent must carry this extra, because replaceAll on a null string throws a
        // NullPointerException.
        mChosenAccountEmail = getIntent().getStringExtra(MainActivity.Companion.getACCOUNT_EMAIL_KEY());
        // Firebase keys may not contain '.'
        emailId = mChosenAccountEmail.replaceAll("\\.", ",");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner shows before the first load, and the load callbacks, or the offline branch,
        // turn it off.
        swipeRefreshLayout.setRefreshing(true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));

        if (NetworkUtil.isNetworkAvailable(this)) {
            getVideos();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.showToast(this, getResources().getString(R.string.no_internet));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_my_records_youtube);
        toolbar.setTitle(R.string.my_records_youtube);
        toolbar.setTitleTextColor(getResources().getColor(R.color.whiteBg));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getVideos() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("users/" + emailId);
        if (recordList == null) {
            recordList = new ArrayList<>();
        }

        // Caps the read at the first 20 children of the user node, in Firebase's default child
        // order.
        Query userQuery = myRef.limitToFirst(20);

        userQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // With no user node or no ids, the spinner stops and the list, which a refresh has
                // already emptied, is shown.
                if (user == null || user.getVideoId().isEmpty()) {
                    swipeRefreshLayout.setRefreshing(false);
                    setData();
                } else {
                    Map<String, Boolean> idMap = user.getVideoId();
                    // Only the map's keys are used as video ids; its Boolean values are ignored.
                    final List<String> idList = new ArrayList<String>(idMap.keySet());
                    getData(idList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                swipeRefreshLayout.setRefreshing(false);
                setData();
                Log.d(TAG, "getUser:onCancelled", databaseError.toException());
            }
        });
    }

    /**
     * Starts one single-value read per id at records/<id>. The answers can arrive in any order, so
     * the end of the batch is found by count: once recordList holds one entry per id, whether a
     * record or null, the list is shown. This assumes recordList was empty when the reads began,
     * which onCreate and onRefresh ensure. Example: for ids a, b and c, whichever answer arrives
     * third stops the spinner and calls setData.
     */
    private void getData(final List<String> idList) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("records");
        for (String id : idList) {
            Query recordQuery = myRef.child(id);

            recordQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue returns null when no node exists at records/<id>; that null still
                    // counts toward the total, and setData removes it later.
                    VideoRecord videoRecord = dataSnapshot.getValue(VideoRecord.class);
                    recordList.add(videoRecord);
                    if (recordList.size() == idList.size()) {
                        swipeRefreshLayout.setRefreshing(false);
                        setData();
                    }

                }

                // A failed read counts as a missing record, so the records that did load are shown.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "getData:onCancelled", databaseError.toException());
                    recordList.add(null);
                    if (recordList.size() == idList.size()) {
                        swipeRefreshLayout.setRefreshing(false);
                        setData();
                    }
                }
            });
        }
    }

    /**
     * Removes the nulls left by missing or failed reads. On the first call it creates the vertical
     * layout manager and the adapter; on later calls it only notifies the existing adapter.
     * Example: ids a, b and c with b missing leave [A, null, C], which shows as two rows.
     */
    private void setData() {
        if (recordList != null && recordList.size() > 0) {
            recordList.removeAll(Collections.singleton(null));
        }
        if (adapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            // If the first load was skipped for lack of network, an offline refresh reaches here
            // before any list exists, so one is created before the adapter is built.
            if (recordList == null) {
                recordList = new ArrayList<>();
            }
            adapter = new MyRecordYouTubeRecyclerAdapter(recordList, this, iOnVideoRecordClick);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation when this screen is
        // left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startWatchActivity(VideoRecord videoRecord) {
        // The record's video id becomes the SONG_ID_KEY extra that the watch screen opens with.
        String id = videoRecord.getVideoId();
        Intent intent = new Intent(this, YouTubeItemWatchActivity.class);
        intent.putExtra(AppUtil.SONG_ID_KEY, id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (recordList != null) {
            recordList.clear();
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            getVideos();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            setData();
            ToastUtil.showToast(this, getResources().getString(R.string.no_internet));
        }
    }
}
