/*
 * Finishes setting up the movable grip once the resize animation ends. It re-lays out the grip,
 * brings it to the front, refreshes its bounds and installs a drag listener. It then chooses grip
 * margins from the player's minimized shape.
 */
package escs.webview.support

import android.view.View
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import io.nornevo.android.service.entity.ResizePlayerMessage
import io.nornevo.android.webview.EscsWebView
import io.nornevo.android.webview.MovableImageGrip

/**
 * Animation listener that sets up the grip view after the resize animation
 */
class ResizeAnimationListener(
    private val grip: MovableImageGrip,
    private val message: ResizePlayerMessage,
    private val view: View,
    private val xRef: Float,
    private val webView: EscsWebView,
    private val yRef: Float
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        grip.requestLayout()
        grip.bringToFront()

        grip.rootView.requestLayout()
        grip.updateBounds()
        // The drag listener keeps the reference position taken before the animation, so drags
        // offset from that point.
        grip.setOnMovedListener(
            MovableImageDragListener(
                view,
                xRef,
                webView,
                yRef
            )
        )



        // Missing sizes default to 50, so with both absent the else branch applies: right margin
        // 48, bottom margin 30. A wider player, for example 80x50, gets right 30 and bottom 48.
        val minimizedWidth = message.minimizedWidth?:50
        val minimizedHeight = message.minimizedHeight?:50
        if (minimizedWidth>minimizedHeight) {
            grip.rightMarginDp=30
            grip.bottomMarginDp=48
        } else {
            grip.rightMarginDp=48
            grip.bottomMarginDp=30
        }

    }
}
