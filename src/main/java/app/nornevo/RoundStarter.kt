/*
 * Starts a round for the current tournament: it reloads tournament data on the IO dispatcher, then
 * runs StartRoundJob on IO if a tournament with a non-empty id exists and the coroutine is still
 * active. A failed response, a missing body or an exception sends the player an errorStartingRound
 * message, shows an unstable-connection notification and returns null.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.Round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Coroutine that starts a round for the current tournament
class RoundStarter : suspend (CoroutineScope) -> Round? {
    override suspend fun invoke(scope: CoroutineScope): Round? {
        // Awaited first, so the checks below read tournament only after this load has finished.
        withContext(Dispatchers.IO) { EscsService.getTournamentData() }

        if (EscsService.tournament == null) {
            return null
        } else {
            // An empty id or a cancelled scope returns null quietly, without a player message or
            // notification.
            if (EscsService.tournament?.`_id` == "" || !scope.isActive) {
                return null
            } else {
                try {
                    val response = withContext(Dispatchers.IO, StartRoundJob())
                    if (response.isSuccessful && response.body() != null) {
                        // A body with an empty id still counts as success: roundId becomes empty
                        // and the error is reported, but the body is still returned.
                        EscsService.roundId =
                            response.body()?.`_id` ?: ""
                        if (EscsService.roundId == "") {
                            EscsService.call("sendPlayerMessage", mapOf(
                                "message" to mapOf("errorStartingRound" to "")
                            ))
                            EscsService.call("showNotification",
                                EscsService.createUnstableConnectionStartNotification())
                        }
                        return response.body()
                    } else {
                        EscsService.call("sendPlayerMessage", mapOf(
                            "message" to mapOf("errorStartingRound" to "")
                        ))
                        EscsService.call("showNotification",
                            EscsService.createUnstableConnectionStartNotification())
                        return null
                    }
                } catch (e: Exception) {
                    e.toString()
                    EscsService.call("sendPlayerMessage", mapOf(
                        "message" to mapOf("errorStartingRound" to "")
                    ))
                    EscsService.call("showNotification",
                        EscsService.createUnstableConnectionStartNotification())
                    return null
                }
            }
        }
    }
}
