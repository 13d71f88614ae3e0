/*
 * Forwards a map to the receiver's internal notification display; the receiver has to be an
 * EscsService.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class ShowNotificationsRef(private val receiver: Any) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        (receiver as EscsService).showNotificationsInternal(map as Map<String, Any>)
    }
}
