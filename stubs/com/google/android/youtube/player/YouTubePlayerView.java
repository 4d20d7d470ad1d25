// Plain stand-in for the YouTube Android Player's YouTubePlayerView: an empty View usable in layout XML
// that is its own Provider; like the real view it is 16:9 to its width unless its height is fixed.
// initialize() answers onInitializationSuccess(this, getPlayer(), false), posted to the main looper
// (so the caller's onCreate finishes first); it never fails.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    private final StandInYouTubePlayer player = new StandInYouTubePlayer();

    public YouTubePlayerView(Context context) { super(context); }

    public YouTubePlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored, so a bad key never gives DEVELOPER_KEY_INVALID as it can
        // with the real view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 9 / 16);
    }

    /** The view's player (test hook, e.g. to call endVideo()). */
    public StandInYouTubePlayer getPlayer() { return player; }
}
