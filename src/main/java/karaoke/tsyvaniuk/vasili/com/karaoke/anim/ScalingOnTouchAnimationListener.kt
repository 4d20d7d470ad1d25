/*
 * Gives views press feedback: touch down shrinks the view to 95% and release or cancel animates it
 * back to full size, each over 100 ms with both axes scaled together in one AnimatorSet.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.anim

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View

class ScalingOnTouchAnimationListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startScaleDownAnimation(v)
            MotionEvent.ACTION_UP -> {
                startScaleUpAnimation(v)
                // Returning true consumes every event, so the view's own click handling never
                // runs; this call is what fires the click listener, and a cancel restores size
                // without clicking.
                v.performClick()
            }
            MotionEvent.ACTION_CANCEL -> startScaleUpAnimation(v)
        }
        return true
    }

    private fun startScaleDownAnimation(view: View) {
        // A single target value makes the animator start from the current scale, so a release
        // mid-shrink reverses smoothly.
        val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", .95f)
        val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", .95f)

        scaleDownX.duration = 100
        scaleDownY.duration = 100

        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)

        scaleDown.start()
    }

    private fun startScaleUpAnimation(view: View) {
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f)
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f)

        scaleUpX.duration = 100
        scaleUpY.duration = 100

        val scaleUp = AnimatorSet()
        scaleUp.play(scaleUpX).with(scaleUpY)

        scaleUp.start()
    }
}
