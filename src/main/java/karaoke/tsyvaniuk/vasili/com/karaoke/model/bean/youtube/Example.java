/*
 * Returned by WebApiManager.getVideos; items stays null when the reply has no items array.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

import java.util.List;

/**
 * Body of a YouTube Data API search.list response. Gson fills only the fields declared here and
 * skips the rest of the JSON.
 */
public class Example {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
