/*
 * Builds one Retrofit client for YouTube search, kept in a static field and created on the first
 * getInstance call. The constructor sets the Gson converter and routes callbacks through a
 * main-looper Handler, so a caller can enqueue getVideos and update views in its callback.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Example;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit access to the YouTube Data API, rooted at AppUtil.YOUTUBE_API_URL. One instance per
 * process; callbacks of enqueued calls run on the main thread.
 */
public class WebApiManager {

    private static WebApiManager sInstance;

    /**
     * Retrofit builds this implementation from the interface's annotations.
     */
    private final YouTubeApi mApi;

    /**
     * The YouTube Data API endpoints the app uses, relative to the base URL.
     */
    interface YouTubeApi {
        /**
         * The path is relative, so it is appended to the base URL; Retrofit requires that base URL
         * to end with a slash.
         */
        @GET("search")
        Call<Example> search(@Query("part") String part, @Query("q") String q,
                             @Query("type") String type, @Query("key") String key,
                             @Query("maxResults") int maxResults);
    }

    private WebApiManager() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mApi = new Retrofit.Builder()
                .baseUrl(AppUtil.YOUTUBE_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(YouTubeApi.class);
    }

    /**
     * The context is not kept; it is taken only so callers need no changes if one is ever needed.
     */
    public static synchronized WebApiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebApiManager();
        }
        return sInstance;
    }

    /**
     * search.list: part is e.g. "snippet", q the search words, type e.g. "video", key the API key,
     * maxResults the most items returned.
     */
    public Call<Example> getVideos(String part, String q, String type, String key, int maxResults) {
        // Returns a Call that has not started; the caller runs it with execute or enqueue, and
        // each Call runs once.
        return mApi.search(part, q, type, key, maxResults);
    }
}
