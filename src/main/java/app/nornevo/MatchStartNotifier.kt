package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.MatchStartData
import kotlinx.coroutines.CoroutineScope

// Hands the match start data to the game's callback
class MatchStartNotifier(private val matchStartData: MatchStartData) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on the caller's dispatcher; MatchStartJob supplies Dispatchers.Main.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        EscsService.onGameMatchStartCallback(matchStartData)
    }
}
