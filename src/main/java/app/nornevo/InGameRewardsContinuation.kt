/*
 * Asks the service for the in-game rewards of its current game, identified by that game's _id.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class InGameRewardsContinuation(
    private val service: EscsService
) {
    suspend operator fun invoke(): Any? {
        // Hands back the result untyped.
        return service.getInGameRewards(service.game._id)
    }
}
