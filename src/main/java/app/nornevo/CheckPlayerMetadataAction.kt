/*
 * Writes the given keys and values as the current player's metadata for this game, then checks
 * that the server echoed them back unchanged.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.configmodel.EscsConfigModelPropertiesPlayerGameUserMetadataValue
import io.nornevo.android.service.entity.configmodel.PlayerParams
import io.nornevo.android.service.entity.configmodel.UserConfigRequest

suspend fun checkPlayerMetadataAction(
    keys: List<PlayerParams>,
    values: List<PlayerParams>
): Boolean? {
    val res = EscsService.getMyPlayerInfo()
    var status: Boolean? = null

    status = EscsService.escsApi.setPlayerMetadata(
        UserConfigRequest(
            EscsService.game._id,
            res._id,
            EscsConfigModelPropertiesPlayerGameUserMetadataValue(
                emptyList(), keys, values
            )
        )
    ).let {
        // A failed status or missing body gives null, so callers can tell a failed call apart from
        // a mismatch (false).
        if (it.isSuccessful && it.body() != null) {
            it.body().let {
                // Lists are compared with ==, so order and equality of each PlayerParams matter;
                // absent metadata yields false rather than null.
                it?.playerGameMetadata?.metadata?.qualification == keys && it?.playerGameMetadata?.metadata?.params == values
            }
        } else null
    }

    return status
}
