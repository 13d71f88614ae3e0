/*
 * Submits one round result, a copy of the score map stamped with the current epoch milliseconds,
 * and returns the raw Retrofit response without checking it.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.RoundProgress
import io.nornevo.android.service.entity.RoundProgressResponse
import io.nornevo.android.service.entity.RoundProgressResult
import io.nornevo.android.service.entity.Score
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

class ReportRoundProgressTask(
    private val roundId: String,
    private val score: Score
) : suspend (CoroutineScope) -> Response<RoundProgressResponse> {

    override suspend fun invoke(scope: CoroutineScope): Response<RoundProgressResponse> {
        // Copying the map means later changes to the score do not alter the request being sent.
        val newProgress = RoundProgress(
            RoundProgressResult(roundId, score.scoreMap.toMutableMap(), System.currentTimeMillis())
        )
        return EscsService.escsApi.addRoundResult(newProgress)
    }
}
