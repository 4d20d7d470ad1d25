// Stand-in for the views that the Kotlin Android Extensions compiler plugin generates for
// activity_favorites.xml; the plugin does not run with this Kotlin version.
package kotlinx.android.synthetic.main.activity_favorites

import android.app.Activity
import android.support.v7.widget.RecyclerView
import karaoke.tsyvaniuk.vasili.com.karaoke.R

/**
 * This looks the view up on every read, whereas the plugin caches found views per activity.
 */
val Activity.videoListRecView: RecyclerView get() = findViewById(R.id.videoListRecView)
