/*
 * Fetches the player's own info, then requests the next match with its id, this match id and the
 * stored in-game data.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import kotlinx.coroutines.CoroutineScope

class FindNextMatchTask(private val matchId: String) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val playerInfo = EscsService.getMyPlayerInfo()
        EscsService.findNextMatch(playerInfo._id, matchId, EscsService.inGamePlayerId, EscsService.inGameMetadata)
    }
}
