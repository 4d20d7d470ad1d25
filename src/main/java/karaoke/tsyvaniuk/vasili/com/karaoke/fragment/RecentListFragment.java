/*
 * Shows the 20 most recently uploaded video records from the Firebase database in a
 * pull-to-refresh list, and opens the watch activity when a row's play control is tapped.
 * onCreateView and onRefresh clear recordList and call getVideos when the network is up. getVideos
 * runs a one-time query, appends its results to recordList and calls setData, which attaches the
 * adapter or notifies it. recordList and adapter outlive the view, so setData rebinds them to a
 * recreated RecyclerView.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YouTubeItemWatchActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.YouTubeVideoRecyclerAdapter;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.FireBaseConstant;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;
import karaoke.tsyvaniuk.vasili.com.karaoke.interfaces.IOnVideoRecordClick;
import karaoke.tsyvaniuk.vasili.com.karaoke.recyclerview.DividerItemDecoration;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.NetworkUtil;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.ToastUtil;

public class RecentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "RecentListFragment";
    private RecyclerView recyclerView;
    /**
     * Shared by getVideos, setData and onRefresh; whichever runs first creates it, and callers
     * clear it before each reload.
     */
    private List<VideoRecord> recordList;
    /**
     * Created once in setData and kept for the fragment's life, so a recreated view gets this same
     * adapter back.
     */
    private YouTubeVideoRecyclerAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    public static RecentListFragment newInstance(){
        return new RecentListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_list, container, false);
        Log.d(TAG, "RecentListFragment onCreate");

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts before loading; both callbacks in getVideos turn it off.
        swipeRefreshLayout.setRefreshing(true);

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), R.drawable.divider));

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // A view made again for this fragment loads afresh, since getVideos appends.
            if (recordList != null) {
                recordList.clear();
            }
            getVideos();
        } else {
            swipeRefreshLayout.setRefreshing(false);

            ToastUtil.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }

        return v;

    }

    /**
     * Appends rather than replaces, so callers clear recordList first or rows are duplicated.
     */
    public void getVideos(){
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(FireBaseConstant.RECORDS);

        if (recordList == null){
            recordList = new ArrayList<>();
        }

        // Firebase returns the last 20 by uploadTime in ascending order, e.g. 100, 200, 300; the
        // reverse below turns that into 300, 200, 100.
        Query recentQuery = myRef.orderByChild("uploadTime").limitToLast(20);
        // A single-value listener fires once and is removed, so new uploads appear only after
        // another refresh.
        recentQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Uses the views stored in the fields when the reply arrives, which belong to the
                // view current at that moment.
                swipeRefreshLayout.setRefreshing(false);

                for (DataSnapshot snapShot : dataSnapshot.getChildren()) {
                    VideoRecord videoRecord = snapShot.getValue(VideoRecord.class);
                    recordList.add(videoRecord);
                }

                setData();

                // newest uploads first
                Collections.reverse(recordList);

                for (VideoRecord videoRecord : recordList) {
                    Log.d(TAG, "email=" + videoRecord.getEmail() + " " + videoRecord.getUploadTime());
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
     * Given to the adapter when it is created; routes play taps to startWatchActivity.
     */
    private IOnVideoRecordClick iOnVideoRecordClick = new IOnVideoRecordClick() {
        @Override
        public void onPlayClick(VideoRecord videoRecord) {
            startWatchActivity(videoRecord);
        }
    };

    /**
     * Creates the layout manager and adapter on the first call, and binds them again to a view
     * made anew. Later calls just notify about changes made to the same list.
     */
    private void setData(){
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);

            // Covers setData running before any load, as from an offline refresh when getVideos
            // never ran.
            if (recordList == null){
                recordList = new ArrayList<>();
            }

            if (adapter == null) {
                adapter = new YouTubeVideoRecyclerAdapter(recordList, getActivity(), iOnVideoRecordClick);
            }
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes only the video id under AppUtil.SONG_ID_KEY; overridePendingTransition(0, 0) switches
     * off the transition animation. Needs the fragment attached, since getActivity() is used
     * directly.
     */
    private void startWatchActivity(VideoRecord videoRecord){
        String id = videoRecord.getVideoId();
        Intent intent = new Intent(getActivity(), YouTubeItemWatchActivity.class);
        intent.putExtra(AppUtil.SONG_ID_KEY, id);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onRefresh() {

        if (recordList != null){
            recordList.clear();
        }

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getVideos();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            setData();

            ToastUtil.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }

    }

}
