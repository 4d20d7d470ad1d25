/*
 * Sits between Snippet and Medium, so a picture URL is read as snippet.thumbnails.medium.url.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

/**
 * Only the medium-size thumbnail is kept; the other sizes in the JSON are ignored.
 */
public class Thumbnails {

    private Medium medium;

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }
}
