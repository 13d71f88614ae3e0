/*
 * When run, passes the stored game-set-start data to the callback EscsService currently holds.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.GameSetStartData

internal class DispatchGameSetStart(private val data: GameSetStartData) {

    suspend fun run() {
        EscsService.onGameSetStartCallback.invoke(data)
    }
}
