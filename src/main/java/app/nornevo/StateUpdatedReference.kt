/*
 * Passes a data map to onStateUpdated. The cast checks only that it is a Map, not its entries.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1

class StateUpdatedReference(private val receiver: EscsService) : Function1<Map<*,*>, Unit> {
     override fun invoke(data: Map<*, *>) {
         receiver.onStateUpdated(data as Map<String, Any>)
     }
}
