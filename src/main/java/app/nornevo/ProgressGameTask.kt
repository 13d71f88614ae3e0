/*
 * Waits for the async progress call for the score and hands its possibly null response to the
 * callback; if awaiting throws, the callback is skipped.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.RoundProgressResponse
import io.nornevo.android.service.entity.Score
import kotlinx.coroutines.CoroutineScope

class ProgressGameTask(
    private val score: Score,
    private val onResult: (RoundProgressResponse?) -> kotlin.Unit
) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val response = EscsService.progressGameAsync(score).await()
        onResult(response)
    }
}
