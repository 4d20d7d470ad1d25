/*
 * Callbacks for a record row: menu tap, play with the Record itself, and rename, delete, chart and
 * share by list position.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.interfaces;

import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record;

public interface IOnActionClick {

    void onMenuClick();
    void onPlayClick(Record record);
    void onRenameClick(int position);
    void onDeleteClick(int position);
    void onChartClick(int position);
    void onShareClick(int position);
}
