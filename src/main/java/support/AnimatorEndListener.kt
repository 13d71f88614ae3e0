/*
 * A null action is skipped; cancelling an animation also calls onAnimationEnd, so the action runs
 * then too.
 */
package support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs the action, if any, when the animation ends
 */
class AnimatorEndListener(private val action: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        action?.invoke()
    }
}
