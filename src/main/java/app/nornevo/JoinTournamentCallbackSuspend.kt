/*
 * Gives EscsService a JoinTournamentResultReference bound to itself as the join-tournament result
 * callback.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class JoinTournamentCallbackSuspend {
   suspend fun invoke() {
    EscsService.onPlayerRequestJoinTournamentCallback(
        JoinTournamentResultReference(
            EscsService)
    )
}
}
