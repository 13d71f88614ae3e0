package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EscsService.onNotification, taking a Map and returning nothing.
 */
class NotificationReference(boolean: EscsService)
    : FunctionReferenceImpl(
    1, boolean, EscsService::class.java,
    "onNotification",
    "onNotification(Ljava/util/Map;)V",
    0
),Function1<Map<*,*>,Unit>{
    override fun invoke(p1: Map<*, *>) {
        with(receiver as EscsService){ onNotification(p1) }
    }
}
