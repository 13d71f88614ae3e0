/*
 * Runs inGameRewardsFetch for roundId on the IO dispatcher, returning its result.
 */
package app.nornevo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun inGameRewardsDispatch(roundId: String) = withContext(Dispatchers.IO) {
    inGameRewardsFetch(roundId)
}
