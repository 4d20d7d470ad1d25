/*
 * Shows a JavaScript-enabled WebView that opens the YouTube channel check URL and reacts to each
 * finished page load. A page whose URL marks channel creation as done sets RESULT_OK and closes
 * the activity. A page containing "identifier" gets the token extra written into its Email field
 * by injected script. An oops page reloads the start URL. Every followed link stays in the same
 * WebView, and Flurry events record each stage.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil;

public class ChannelActivity extends AppCompatActivity {

    private static final String TAG = "ChannelActivity";
    private WebView webView;
    /**
     * Start URL, kept in a field so the oops branch can reload it; it is set just before the first
     * load at the end of onCreate.
     */
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        final String token = getIntent().getStringExtra(MainActivity.Companion.getTOKEN_KEY());

        FlurryAgent.logEvent("Channel Actvity onCreate");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Override Url=" + url);
                // Keeps every followed link inside this WebView rather than handing it to another
                // app; returning true tells the WebView that this load is already under way.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.d(TAG, "PageFinished Url=" + url);
                if (url.contains("https://m.youtube.com/channel_creation_done")) {
                    Log.d(TAG, "finish webview");
                    setResult(Activity.RESULT_OK);
                    finish();
                    FlurryAgent.logEvent("Channel Actvity Channel created successfully");
                }

                // The three checks are separate ifs, so the later checks still run for the same
                // URL after finish() has been called.
                if (url.contains("identifier")) {
                    webView.loadUrl("javascript:(function() { " +
                            "document.getElementById('Email').value = '" + token + "'; })()");
                    FlurryAgent.logEvent("Channel activity identifier");
                }

                // The callback's url parameter shadows the field, so the qualified
                // ChannelActivity.this.url is needed to reload the start page rather than the oops
                // page.
                if (url.contains("https://m.youtube.com/oops?client=mv-google")) {
                    FlurryAgent.logEvent("Channel Activity Oops");
                    // retry the channel creation page
                    view.loadUrl(ChannelActivity.this.url);
                }
            }
        });

        url = AppUtil.YOUTUBE_CHANNEL_CHECK_URL;
        Log.d(TAG, "Channel url=" + url);
        webView.loadUrl(url);

    }
}
