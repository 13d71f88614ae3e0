/*
 * When run, passes the stored game-set-end data to the callback EscsService currently holds.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.GameSetEndData

internal class DispatchGameSetEnd(private val data: GameSetEndData) {

    suspend fun run() {
        EscsService.onGameSetEndCallback.invoke(data)
    }
}
