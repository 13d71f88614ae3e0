/*
 * Runs checkPlayerMetadataAction on the IO dispatcher and returns its result, null when the
 * request failed.
 */
package app.nornevo

import io.nornevo.android.service.entity.configmodel.PlayerParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkPlayerMetadataDispatch(
    keys: List<PlayerParams>,
    values: List<PlayerParams>
) =
    withContext(Dispatchers.IO) {
        checkPlayerMetadataAction(keys, values)
    }
