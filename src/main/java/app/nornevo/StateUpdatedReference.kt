package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EscsService.onStateUpdated, taking a Map and returning nothing.
 */
class StateUpdatedReference (boolean: EscsService)
    : FunctionReferenceImpl(
    1,boolean, EscsService::class.java,
    "onStateUpdated",
    "onStateUpdated(Ljava/util/Map;)V",
    0),Function1<Map<*,*>, Unit>{
     override fun invoke(data: Map<*, *>) {
         with(receiver as EscsService) { onStateUpdated(data) }
     }
}
