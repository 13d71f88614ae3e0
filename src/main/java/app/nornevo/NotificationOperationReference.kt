/*
 * Passes an event map to onNotificationOperation. The cast checks only that it is a Map, not its
 * entry types.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1

class NotificationOperationReference(private val receiver: EscsService) : Function1<Map<*,*>,Unit> {
    override fun invoke(event: Map<*, *>) {
        receiver.onNotificationOperation(event as Map<String, Any>)
    }
}
