package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

/**
 * Plays an uploaded record, given by its id under AppUtil.SONG_ID_KEY, as the sing screen plays a
 * song.
 */
public class YouTubeItemWatchActivity extends YoutubeSingActivity {
}
