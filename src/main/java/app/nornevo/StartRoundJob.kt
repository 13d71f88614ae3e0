package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.Round
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

// Coroutine that asks the service to create a Round for the current tournament
class StartRoundJob : suspend (CoroutineScope) -> Response<Round> {
    override suspend fun invoke(scope: CoroutineScope): Response<Round> {
        // With no tournament loaded, an empty id is still passed to createRound.
        return EscsService.escsApi.createRound(EscsService.tournament?.`_id` ?: "")
    }
}
