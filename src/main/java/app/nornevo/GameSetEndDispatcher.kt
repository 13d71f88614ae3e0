/*
 * Runs the game-set-end callback dispatch on the main dispatcher, suspending the caller until that
 * callback returns.
 */
package app.nornevo

import io.nornevo.android.service.entity.GameSetEndData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GameSetEndDispatcher(
    private val data: GameSetEndData
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            DispatchGameSetEnd(data).run()
        }
    }
}
