/*
 * Pairs optional game and player ids with required metadata for one player.
 */
package io.nornevo.android.service.entity.configmodel

data class UserConfigRequest(
    val gameId: String?,
    val playerId: String?,
    val metadata: EscsConfigModelPropertiesPlayerGameUserMetadataValue
)
