/*
 * Submits a round's score on the IO dispatcher and reports the outcome through EscsService calls.
 * A successful response with a body clears the active round if it is this one and reloads
 * tournament data. It then asks the web view to refresh and publishes the state. A failed response
 * sends the player an error message and shows an unstable-connection notification, then returns
 * null; a thrown exception does the same.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.Round
import io.nornevo.android.service.entity.Score
import io.nornevo.android.service.entity.WebViewRefreshMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendGameResultsAction(roundId: String, score: Score): Round? {

    try {
        val response = withContext(Dispatchers.IO) {
            submitScoreAction(roundId, score)
        }

        return if (response.isSuccessful && response.body() != null) {

            // A saved result whose round comes back without an id still warns the player, as a
            // round start does.
            if (response.body()?.`_id` == "") {
                EscsService.call(
                    "sendPlayerMessage",
                    mapOf("message" to mapOf("errorSendingResultsRound" to roundId))
                )

                EscsService.call(
                    "showNotification",
                    EscsService.createUnstableConnectionNotification()
                )
            }

            // Only the round that is still active is cleared, so results for an older round do not
            // reset a newer one.
            if (EscsService.roundId == roundId) {
                EscsService.roundId = ""
                EscsService.getTournamentData()
            }

            EscsService.call(
                "refreshWebView",
                mapOf(
                    "message" to WebViewRefreshMessage(
                        refreshContent = true,
                        reason = mapOf("endGame" to "success")
                    )
                )
            )

            EscsService.call("stateChanged", EscsService.state)

            response.body()
        } else {
            EscsService.call(
                "sendPlayerMessage",
                mapOf("message" to mapOf("errorSendingResultsRound" to roundId))
            )

            EscsService.call(
                "showNotification",
                EscsService.createUnstableConnectionNotification()
            )

            null
        }

    } catch (e: Exception) {
        // Exceptions from the request or from any call in the success branch end here too, giving
        // the same warning and a null result.
        EscsService.call(
            "sendPlayerMessage",
            mapOf("message" to mapOf("errorSendingResultsRound" to roundId))
        )

        EscsService.call(
            "showNotification",
            EscsService.createUnstableConnectionNotification()
        )

        return null
    }
}
