// Plain stand-in implementation of YouTubePlayer: nothing is fetched or drawn, it only walks the
// listener callbacks, synchronously on the calling thread:
// cueVideo -> onLoading, onLoaded(id); play -> onVideoStarted (first play after a cue/load), onPlaying;
// pause while playing -> onPaused; endVideo() (test hook) -> onVideoEnded.
package com.google.android.youtube.player;

/**
 * No onError, onAdStarted, onStopped, onBuffering or onSeekTo callback is ever sent, though the
 * real player sends them.
 */
public class StandInYouTubePlayer implements YouTubePlayer {
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private boolean started;
    private boolean playing;

    /**
     * setFullscreen and setPlayerStyle do nothing here, while the real player changes its layout
     * or controls.
     */
    @Override public void setFullscreen(boolean fullscreen) { }

    @Override public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { stateListener = listener; }

    @Override public void setPlaybackEventListener(PlaybackEventListener listener) { playbackListener = listener; }

    @Override public void setPlayerStyle(PlayerStyle style) { }

    @Override public void cueVideo(String videoId) {
        this.videoId = videoId;
        started = false;
        playing = false;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    @Override public void loadVideo(String videoId) {
        cueVideo(videoId);
        play();
    }

    /** Does nothing when no video is cued or it is already playing. */
    @Override public void play() {
        if (videoId == null || playing) return;
        playing = true;
        if (!started) {
            started = true;
            if (stateListener != null) stateListener.onVideoStarted();
        }
        if (playbackListener != null) playbackListener.onPlaying();
    }

    /** Does nothing unless playing. */
    @Override public void pause() {
        if (!playing) return;
        playing = false;
        if (playbackListener != null) playbackListener.onPaused();
    }

    @Override public boolean isPlaying() { return playing; }

    /** Test hook: the cued video plays to its end. The next play() starts it again (onVideoStarted). */
    public void endVideo() {
        playing = false;
        started = false;
        if (stateListener != null) stateListener.onVideoEnded();
    }

    public String getVideoId() { return videoId; }
}
