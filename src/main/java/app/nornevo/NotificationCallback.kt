package app.nornevo

import io.nornevo.android.service.EscsService

// Forwards notification data to the service.
class NotificationCallback(private val service: EscsService) : (Map<*, *>) -> Unit {
    override fun invoke(data: Map<*, *>) {
        // The map is passed on unchecked; keys and values may be any type.
        service.onNotification(data as Map<String, Any>)
    }
}
