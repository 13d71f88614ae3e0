/*
 * Bundles player, tournament and in-game player ids with optional in-game metadata.
 */
package io.nornevo.android.service.entity

data class FindNextMatchPayload(
    val playerId: String,
    val tournamentId: String,
    val ingamePlayerId: String,
    val ingameMetadata: String?
)
