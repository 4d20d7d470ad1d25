/*
 * Holds the thumbnail URL reached through Snippet and Thumbnails.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

/**
 * Medium-size thumbnail; only its URL is used.
 */
public class Medium {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
