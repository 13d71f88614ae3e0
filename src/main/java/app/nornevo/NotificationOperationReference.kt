package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EscsService.onNotificationOperation, taking one Map and returning nothing.
 */
class NotificationOperationReference(boolean: EscsService)
    : FunctionReferenceImpl(
    1, boolean, EscsService::class.java,
    "onNotificationOperation",
    "onNotificationOperation(Ljava/util/Map;)V",
    0
),Function1<Map<*,*>,Unit>{
    override fun invoke(p1: Map<*, *>) {
        with(receiver as EscsService){ onNotificationOperation(p1) }
    }
}
