/*
 * Reports a round's score through ReportRoundProgressTask on the IO dispatcher and returns the
 * server's response body. An unsuccessful response, a missing body or any exception reports an
 * error and yields null. A body whose round result id is empty also reports an error, but that
 * body is still returned.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.RoundProgressResponse
import io.nornevo.android.service.entity.Score
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class SendRoundResultTask(
    private val roundId: String,
    private val score: Score
) {

    suspend fun run(): RoundProgressResponse? {
        return try {
            val response: Response<RoundProgressResponse> = withContext(Dispatchers.IO) {
                ReportRoundProgressTask(
                    roundId = roundId,
                    score = score
                ).invoke(this)
            }

            if (response.isSuccessful && response.body() != null) {
                // This is null when roundResult or its id is missing, and only an exact empty
                // string triggers the error below.
                val newId = response.body()?.roundResult?._id
                // An empty id means the server did not store the round result
                if (newId == "") {
                    sendError()
                }
                return response.body()
            } else {
                sendError()
                null
            }
        } catch (e: Exception) {
            sendError()
            null
        }
    }

    /**
     * Both notices go through EscsService.call by name, and the player message maps
     * errorSendingResultsRound to this round's id.
     */
    private fun sendError() {
        EscsService.call(
            "sendPlayerMessage", mapOf(
                "message" to mapOf("errorSendingResultsRound" to roundId)
            )
        )
        EscsService.call(
            "showNotification",
            EscsService.createUnstableConnectionNotification()
        )
    }
}
