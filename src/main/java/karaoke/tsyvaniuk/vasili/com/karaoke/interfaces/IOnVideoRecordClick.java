/*
 * Callback with the VideoRecord to play; RecentListFragment uses it to open the watch screen.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.interfaces;

import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;

public interface IOnVideoRecordClick {

    void onPlayClick (VideoRecord videoRecord);
}
