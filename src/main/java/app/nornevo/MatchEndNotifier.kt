package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.MatchEndData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Hands the match end data to the game's callback on the main thread
class MatchEndNotifier(private val matchEndData: MatchEndData) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Switches to Dispatchers.Main before the callback, so this can be awaited from any
        // dispatcher.
        withContext(Dispatchers.Main) {
            EscsService.onGameMatchEndCallback(matchEndData)
        }
    }
}
