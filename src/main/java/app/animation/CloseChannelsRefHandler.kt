/*
 * Dismisses entries on the button's notification panel by the channel carried in a map's payload.
 */
package app.animation

import io.nornevo.android.button.EscsButton
import io.nornevo.android.service.entity.NotificationOperation

class CloseChannelsRefHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(params: Map<String, Any?>) {
        // Precondition: payload must hold a NotificationOperation, or this cast throws.
        val notificationOperation = params["payload"] as NotificationOperation
        receiver.notificationPanel?.dismissByChannel(notificationOperation.notificationChannel)
    }
}
