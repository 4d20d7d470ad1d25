/*
 * Holds the part of a result that a search returns when it asks for part "snippet".
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

/**
 * Title and thumbnails of a search result.
 */
public class Snippet {

    private String title;
    private Thumbnails thumbnails;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }
}
