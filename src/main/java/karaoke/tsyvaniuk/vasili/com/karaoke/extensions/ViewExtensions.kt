/*
 * Pairs press-scaling with a click action; the touch listener's performClick on release is what
 * runs onClickListener.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.extensions

import android.view.View
import karaoke.tsyvaniuk.vasili.com.karaoke.anim.ScalingOnTouchAnimationListener

fun View.setOnClickAndScalingTouchListener(onClickListener: (View) -> Unit) {
    this.setOnTouchListener(ScalingOnTouchAnimationListener())
    this.setOnClickListener(onClickListener)
}
