package app.nornevo

import io.nornevo.android.service.entity.GameSetStartData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gameSetStartAction(startData: GameSetStartData) {
    // Switches to the main thread before running DispatchGameSetStart with startData.
    withContext(Dispatchers.Main) {
        DispatchGameSetStart(startData).run()
    }
}
