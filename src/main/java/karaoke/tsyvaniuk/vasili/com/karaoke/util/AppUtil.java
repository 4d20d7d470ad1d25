/*
 * Holds shared constants as public static final fields: time and count limits, string keys,
 * storage paths, service identifiers and URLs. The storage paths and the two YouTube URLs are
 * computed once when the class is initialised, so later changes to external storage or to the
 * system properties are not seen.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.util;

import android.os.Environment;

public class AppUtil {
    /**
     * 3600000 ms is one hour, so this is 18,000,000 ms, or five hours; the product is computed in
     * int and fits below 2^31 before widening to long, but a much larger factor would overflow.
     */
    public static final long INTERVAL_BETWEEN_UPLOAD = 3600000 * 5;
    public static final int MAX_RESULT_VIDEOS = 12;

    public static final String SONG_PATH = "song_path";
    public static final String SONG_TITLE = "song_title";
    public static final String SONG_ID_KEY = "song_id_key";

    /**
     * Concatenation uses the toString of the external storage File, giving a path with no trailing
     * slash, so the derived paths below add their own leading slash.
     */
    public static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory()
            + "/Android/data/com.example.karaoke";
    public static final String THUMBNAILS_DIRECTORY = ROOT_DIRECTORY + "/thumbnails";
    public static final String TEMP_AUTOCOMPLETE_FILE_PATH = ROOT_DIRECTORY + "/temp.txt";

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    public static final String ADCOLONY_ZONE1 = "YOUR_ADCOLONY_ZONE_ID";
    public static final String INTERSTITIAL_2 = "YOUR_ADMOB_INTERSTITIAL_ID_2";
    public static final String INTERSTITIAL_3 = "YOUR_ADMOB_INTERSTITIAL_ID_3";
    public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";

    public static final String USER_PREFS = "user_prefs";
    public static final String PIC_KEY = "pic_key";
    public static final String APP_START_COUNT_KEY = "app_start_count_key";
    public static final String ADS_SHOWED_KEY = "ads_showed_key";
    public static final String RATE_DIALOG_SHOWED_KEY = "rate_dialog_showed_key";
    public static final String LAST_UPLOAD_TIME_KEY = "last_upload_time_key";

    public static final String PRIVACY_URL = "https://privacy.example/home";

    public static final String RECORDSFRAGMENT = "recordsfragment";
    /**
     * Suggestion service address, ending in "q=" so the encoded query can be appended. Read once
     * from the system property karaoke.suggest.url, falling back to the public service.
     */
    public static final String YOUTUBE_AUTOCOMPLETE_URL = System.getProperty("karaoke.suggest.url",
            "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&client=firefox&q=");
    /**
     * YouTube Data API v3 base URL, ending in "/". Read once from the system property
     * karaoke.youtube.api.
     */
    public static final String YOUTUBE_API_URL = System.getProperty("karaoke.youtube.api",
            "https://www.googleapis.com/youtube/v3/");
    public static final String YOUTUBE_CHANNEL_CHECK_URL = "https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done";


}
