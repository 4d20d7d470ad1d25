/*
 * Maps a Firebase users node: each key is a video id and each value is true, as UploadService
 * writes them.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model;

import java.util.Map;

/**
 * A node under users/: the ids of the videos the user uploaded, each mapped to true.
 */
public class User {
    private Map<String, Boolean> videoId;

    public Map<String, Boolean> getVideoId() {
        return videoId;
    }
}
