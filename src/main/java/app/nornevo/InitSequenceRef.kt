/*
 * Hands an event map to the service's initialization-sequence handler, cast to string keys.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class InitSequenceRef(private val service: EscsService) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        service.onInitializationSequence(map as Map<String, Any>)
    }
}
