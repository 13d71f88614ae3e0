/*
 * Hands a map to the receiver's initialization-sequence handler; a receiver that isn't an
 * EscsService throws ClassCastException.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class InitSequenceRetryRef(private val receiver: Any) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        (receiver as EscsService).onInitializationSequence(map as Map<String, Any>)
    }
}
