/*
 * Passes an event map to onNotification. The cast checks only that it is a Map, not its entries.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1

class NotificationReference(private val receiver: EscsService) : Function1<Map<*,*>,Unit> {
    override fun invoke(event: Map<*, *>) {
        receiver.onNotification(event as Map<String, Any>)
    }
}
