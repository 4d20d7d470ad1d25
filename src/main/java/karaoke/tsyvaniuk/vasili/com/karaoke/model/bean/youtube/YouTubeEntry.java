/*
 * Holds no state; it has only a public no-argument constructor.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

public class YouTubeEntry {

  public YouTubeEntry() {

  }
}
