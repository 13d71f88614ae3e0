package app.nornevo

import io.nornevo.android.service.EscsService
import kotlinx.coroutines.CoroutineScope

// Coroutine that loads the tournament, the player and the service metadata
class LoadServiceDataJob : suspend (CoroutineScope) -> Any? {
    /**
     * The loads run one after another in this order; the caller gets only the getServiceMetadata
     * result.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        EscsService.getTournamentData()
        EscsService.getMyPlayerInfo()

        return EscsService.getServiceMetadata()
    }
}
