package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EscsService.onPlayerRequestJoinTournamentResult; the (Z)V signature means one
 * Boolean in, no result.
 */
class JoinTournamentResultReference(boolean: EscsService)
    : FunctionReferenceImpl(
    1, boolean, EscsService::class.java,
    "onPlayerRequestJoinTournamentResult",
    "onPlayerRequestJoinTournamentResult(Z)V",
    0
),Function1<Boolean, Unit>{
     override fun invoke(p1: Boolean) {
         with(receiver as EscsService){ onPlayerRequestJoinTournamentResult(p1) }
     }
}
