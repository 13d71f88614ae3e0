/*
 * Both steps run only in onAnimationEnd, which a cancelled animation also reaches; the slot is
 * marked free before the view is unlinked.
 */
package app.nornevo.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * End of a dismiss animation: frees the slot and takes the view out of the panel's BELOW chain.
 */
class AnimationEndListener(
    private val panel: NotificationPanel,
    private val view: View,
    private val slot: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        panel.slotFree[slot] = true
        NotificationPanel.unlinkNotificationView(view, panel)
    }
}
