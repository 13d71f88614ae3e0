/*
 * Cancelling the animation also calls onAnimationEnd, so the view ends INVISIBLE either way, still
 * taking up its layout space.
 */
package support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Makes the view invisible when the animation ends
 */
class HideGripListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }
}
