/*
 * Reuses the upload rows for one account's records and adapts the account-specific click listener
 * to the base adapter's listener.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.adapter;

import android.content.Context;

import java.util.List;

import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;
import karaoke.tsyvaniuk.vasili.com.karaoke.interfaces.IOnVideoMyRecordYouTubeClick;

/**
 * The same rows as the recent uploads, for the records of one account.
 */
public class MyRecordYouTubeRecyclerAdapter extends YouTubeVideoRecyclerAdapter {

    public MyRecordYouTubeRecyclerAdapter(List<VideoRecord> recordList, Context context, IOnVideoMyRecordYouTubeClick onClick) {
        // The method reference binds onClick now, so a null listener throws at construction rather
        // than on the first tap.
        super(recordList, context, onClick::onPlayClick);
    }
}
