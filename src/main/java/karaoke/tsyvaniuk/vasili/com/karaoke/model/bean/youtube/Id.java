/*
 * Maps a result's id object. Gson sets each field from the JSON key of the same name and leaves it
 * null when the key is absent.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

/**
 * Id of a search result. The kind is "youtube#video" for videos; videoId is set only for those.
 */
public class Id {

    private String kind;
    private String videoId;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
