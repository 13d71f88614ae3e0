package app.nornevo

import io.nornevo.android.service.EscsService

/**
 * Bound reference to EscsService.onPlayerRequestJoinTournamentResult: one Boolean in, no result.
 */
class JoinTournamentResultReference(private val receiver: EscsService) : Function1<Boolean, Unit> {
     override fun invoke(result: Boolean) {
         receiver.onPlayerRequestJoinTournamentResult(result)
     }
}
