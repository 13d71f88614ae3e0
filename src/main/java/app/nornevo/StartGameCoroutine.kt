package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.Round

// Starts a game, waits for the resulting round and hands it to the callback.
suspend fun startGame(callback: (Round?) -> Unit) {
    val deferred = EscsService.startGameAsync()
    val round = deferred.await()
    // A null round is passed on as well; the callback must handle null.
    callback(round)
}
