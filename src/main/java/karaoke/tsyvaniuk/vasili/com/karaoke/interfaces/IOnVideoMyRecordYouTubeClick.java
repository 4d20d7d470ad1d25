/*
 * Callback that receives the VideoRecord whose play control was tapped.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.interfaces;

import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;

public interface IOnVideoMyRecordYouTubeClick {

    void onPlayClick (VideoRecord videoRecord);
}
