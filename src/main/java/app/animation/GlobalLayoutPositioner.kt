/*
 * Places the floating button after a layout pass, using the measured root size and display-cutout
 * insets. It sets a landscape or portrait default on the button, restores a stored position when
 * it parses as a float, and clamps that position to the root. It then applies the position as
 * translation and moves notifications to it. The listener removes itself at the end, so it acts
 * once per registration.
 */
package app.animation

import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.nornevo.LayoutUtils

import io.nornevo.android.R
import io.nornevo.android.button.EscsButton
import io.nornevo.android.button.MovableAnimatedButton
import io.nornevo.android.service.EscsService

class GlobalLayoutPositioner(private val button: EscsButton) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val escsButton: MovableAnimatedButton = button.rootView.findViewById(R.id.escs_button)
        val escsRootButton: View = button.rootView.findViewById(R.id.escs_root_button)

        val insets = ViewCompat.getRootWindowInsets(button.rootView)

        // Without root insets, the button keeps whatever inset values it already had.
        if(insets != null) {
            val sideInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            escsButton.insetLeft = sideInsets.left
            escsButton.insetTop = sideInsets.top
            escsButton.insetRight = sideInsets.right
            escsButton.insetBottom = sideInsets.bottom
        }

        if(button.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: root width 2000, right inset 80 and 34dp as 68px give 1000 - 80 - 68 = 852.
            button.initialX = (((escsRootButton.width / 2) - escsButton.insetRight) - LayoutUtils.dpToPx(button.context, 34)).toFloat()

            button.initialY = LayoutUtils.dpToPx(button.context, 10).toFloat()
        } else {
            button.initialX = 0f

            // minY is read before it is reset from the top inset below, so this uses its earlier
            // value.
            button.initialY = escsButton.minY + 20f
        }

        button.layoutReady = true

        // Restore the stored position, falling back to the default one
        val initialX = EscsService.getItem("ESCS.plugin.storage.button.x").toFloatOrNull() ?: button.initialX
        // getItem's text is parsed with toFloatOrNull, so unparsable values also fall back.
        val initialY = EscsService.getItem("ESCS.plugin.storage.button.y").toFloatOrNull() ?: button.initialY

        escsButton.maxX = escsRootButton.width - escsButton.insetRight
        escsButton.maxY = escsRootButton.height - escsButton.insetBottom

        escsButton.minX = escsButton.insetLeft
        escsButton.minY = escsButton.insetTop

        var posX = initialX
        var posY = initialY

        // Keep the button inside the root view
        if (posX > (escsRootButton.width / 2) - LayoutUtils.dpToPx(button.context, 73) / 2) {
            // Example: root width 1000 and 73dp as 146px give a threshold of 500 - 73 = 427, so
            // posX 450 becomes 354.
            posX = ((escsRootButton.width / 2) - LayoutUtils.dpToPx(button.context, 73)).toFloat()
        } else if (posX < -(escsRootButton.width / 2) - LayoutUtils.dpToPx(button.context, 73) / 2) {
            // With the same numbers, posX below -573 becomes -500.
            posX = -(escsRootButton.width / 2).toFloat()
        }

        if (posY > escsRootButton.height - LayoutUtils.dpToPx(button.context, 73) / 2) {
            // Example: height 1800 gives threshold 1727 and clamps to 1654; posY below -73 becomes
            // 0.
            posY = (escsRootButton.height - LayoutUtils.dpToPx(button.context, 73)).toFloat()
        } else if (posY < -LayoutUtils.dpToPx(button.context, 73) / 2) {
            posY = 0f
        }

        escsButton.setTranslationX(posX)
        escsButton.setTranslationY(posY)

        button.notifTargetX = posX
        button.notifTargetY = posY

        // NoOpAction supplies an empty callback for this notification move.
        EscsButton.animateNotifications(button, posX, posY, NoOpAction)

        // The pending default is applied only when the final position equals the computed default
        // exactly.
        if(
            button.pendingDefaultSet &&
            posX == button.initialX &&
            posY == button.initialY
        ) {
            if(button.isRelative) {
                button.setDefaultPositionRelative(button.defaultX, button.defaultY)
            } else {
                button.setDefaultPositionAbsolute(button.defaultX, button.defaultY)
            }
        }

        if(
            button.modalOpen
        ) {
            // An open modal overrides the restored position.
            button.moveButtonToDefault()
        }

        button.rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
