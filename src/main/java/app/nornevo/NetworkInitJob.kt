/*
 * Loads tournament, player and service metadata on the IO dispatcher and suspends until that
 * finishes, then signals network initialization through EscsService and logs it.
 */
package app.nornevo

import android.util.Log
import io.nornevo.android.service.EscsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkInitJob : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // start loadServiceData and await
        withContext(Dispatchers.IO, LoadServiceDataJob())

        // Reached only after the load returns, because an exception thrown inside withContext
        // propagates and skips these steps.
        EscsService.call("initializationSequence", mapOf("component" to "network"))
        Log.i("ESCS PLUGIN ANDROID", "network initialized")
    }
}
