package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EscsService.onPlayerJoinTournament, taking one Map and returning nothing.
 */
class PlayerJoinTournamentReference(boolean: EscsService)
    : FunctionReferenceImpl(
    1, boolean, EscsService::class.java,
    "onPlayerJoinTournament",
    "onPlayerJoinTournament(Ljava/util/Map;)V",
    0
),Function1<Map<*,*>,Unit>{
    override fun invoke(p1: Map<*, *>) {
        with(receiver as EscsService){ onPlayerJoinTournament(p1) }
    }

}
