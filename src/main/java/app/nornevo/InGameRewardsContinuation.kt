package app.nornevo

import io.nornevo.android.service.EscsService

class InGameRewardsContinuation(
    private val service: EscsService
) {
    suspend operator fun invoke(): Any? {
        // Passes null as the argument and hands back the result untyped.
        return service.getInGameRewards(null)
    }
}
