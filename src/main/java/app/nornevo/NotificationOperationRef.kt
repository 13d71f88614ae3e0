/*
 * Adapts a one-argument function to EscsService.onNotificationOperation; a receiver of another
 * type throws ClassCastException, and the map cast is unchecked.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

// Method reference wrapper (EscsService::onNotificationOperation)
class NotificationOperationRef(private val receiver: Any) : Function1<Map<String, Any?>, Unit> {
    override fun invoke(p: Map<String, Any?>) {
        (receiver as EscsService).onNotificationOperation(p as Map<String, Any>)
    }
}
