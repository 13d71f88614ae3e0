/*
 * Returns EscsService's in-game rewards for roundId, on the caller's dispatcher.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

suspend fun inGameRewardsFetch(
    roundId: String
) = EscsService.getInGameRewards(roundId)
