// Plain stand-in for the YouTube Android Player's YouTubeBaseActivity: an ordinary Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
