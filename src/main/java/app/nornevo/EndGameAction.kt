/*
 * Submits the score through EscsService, suspends until the round arrives, then hands that
 * possibly null round to callback.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.Round
import io.nornevo.android.service.entity.Score

suspend fun endGameAction(
    score: Score,
    callback: (Round?) -> Unit
) {

    val deferred = EscsService.endGameAsync(score)
    val body = deferred.await()

    callback(body)

}
