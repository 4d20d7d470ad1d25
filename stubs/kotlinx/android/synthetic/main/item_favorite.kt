// Stand-in for the views that the Kotlin Android Extensions compiler plugin generates for
// item_favorite.xml; the plugin does not run with this Kotlin version.
package kotlinx.android.synthetic.main.item_favorite.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import karaoke.tsyvaniuk.vasili.com.karaoke.R

val View.imageView: ImageView get() = findViewById(R.id.imageView)
val View.videoTitleTv: TextView get() = findViewById(R.id.videoTitleTv)
val View.removeIv: ImageView get() = findViewById(R.id.removeIv)
