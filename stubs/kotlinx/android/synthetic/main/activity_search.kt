// Stand-in for the views that the Kotlin Android Extensions compiler plugin generates for
// activity_search.xml; the plugin does not run with this Kotlin version.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.AutoCompleteTextView
import karaoke.tsyvaniuk.vasili.com.karaoke.R

/**
 * This looks the view up on every read, whereas the plugin caches found views per activity.
 */
val Activity.autoCompleteTv: AutoCompleteTextView get() = findViewById(R.id.autoCompleteTv)
