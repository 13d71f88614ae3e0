/*
 * Switches to the main dispatcher and runs MatchStartNotifier there, so the game's match start
 * callback receives the data on the main thread.
 */
package app.nornevo

import io.nornevo.android.service.entity.MatchStartData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MatchStartJob(private val matchStartData: MatchStartData) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main, MatchStartNotifier(matchStartData))
    }
}
