/*
 * Reuses the request type as its payload, which may be null when absent.
 */
package io.nornevo.android.service.entity.configmodel

data class UserConfigResponse(
    val playerGameMetadata: UserConfigRequest?
)
