/*
 * Awaits the in-game rewards that EscsService fetches asynchronously, then hands the result,
 * possibly null, to the callback.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.InGameRewards

internal class InGameRewardsCallback(
    private val callback: (InGameRewards?) -> Unit
) {
    suspend fun run() {
        val rewards = EscsService.getInGameRewardsAsync().await()

        callback.invoke(rewards)
    }
}
