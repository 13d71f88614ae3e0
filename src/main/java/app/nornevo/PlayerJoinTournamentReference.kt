package app.nornevo

import io.nornevo.android.service.EscsService
import kotlin.jvm.functions.Function1

/**
 * Bound reference to EscsService.onPlayerJoinTournament, taking one Map and returning nothing.
 */
class PlayerJoinTournamentReference(private val receiver: EscsService) : Function1<Map<*,*>,Unit> {
    override fun invoke(p1: Map<*, *>) {
        receiver.onPlayerJoinTournament(p1 as Map<String, Any>)
    }

}
