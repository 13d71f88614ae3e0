/*
 * Passes the whole incoming map unchanged to handleNotificationData, without reading any key
 * itself.
 */
package app.animation

import io.nornevo.android.button.EscsButton

class ShowNotificationRefHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(notificationData: Map<String, Any?>) {
        receiver.handleNotificationData(notificationData)
    }
}
