/*
 * Sends the score map for roundId to EscsService's round-score endpoint under the current
 * tournament's id. It returns the Retrofit response unchecked, leaving success handling to
 * callers.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.Round
import io.nornevo.android.service.entity.Score
import retrofit2.Response

suspend fun submitScoreAction(
    roundId: String,
    score: Score
): Response<Round> {
    return EscsService.escsApi.updateRoundScore(
        tournamentId = EscsService.tournament?._id ?: "",
        roundId = roundId,
        score = score.scoreMap
    )
}
