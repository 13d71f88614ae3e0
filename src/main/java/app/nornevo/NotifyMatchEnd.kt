package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.MatchEndData

// Passes the match end data to the service's match end callback.
suspend fun notifyMatchEnd(data: MatchEndData) {
    // No dispatcher switch here, so the callback runs in the caller's context.
    EscsService.onGameMatchEndCallback(data)
}
