/*
 * Sends keys and values as player metadata through EscsService, waits for the result, and passes
 * that boolean to callback.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.configmodel.PlayerParams

suspend fun sendPlayerMetadataAction(
    keys: List<PlayerParams>,
    values: List<PlayerParams>,
    callback: (Boolean) -> Unit
) {
    val deferred = EscsService.sendPlayerMetadataAsync(keys, values)
    val result = deferred.await()
    callback(result)
}
