/*
 * Runs JoinTournamentCallbackSuspend on the main dispatcher and suspends the caller until it
 * returns.
 */
package app.nornevo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainDispatchSuspend {
      suspend fun invoke() = withContext(Dispatchers.Main) {
        JoinTournamentCallbackSuspend().invoke()
    }
}
