/*
 * Hides the button's notifications when a modal opens in landscape; in portrait it does nothing,
 * and the request map is always ignored.
 */
package app.animation

import android.content.res.Configuration

import io.nornevo.android.button.EscsButton

class ModalOpenedRefHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(requestParams: Map<String, Any?>) {
        val orientation = receiver.context.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            EscsButton.hideNotifications(receiver)
        }
    }
}
