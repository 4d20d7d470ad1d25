/*
 * Pairs one search hit's id with its snippet; either is null when the JSON lacks it.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

/**
 * One search result: the video's id and its snippet.
 */
public class Item {

    private Id id;
    private Snippet snippet;

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }
}
