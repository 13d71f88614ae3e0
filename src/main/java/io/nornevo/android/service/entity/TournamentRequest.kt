/*
 * Bundles an integer result limit with the status and gameId conditions for one tournament query.
 */
package io.nornevo.android.service.entity

data class TournamentRequest(
    val limit: Int,
    val conditions: TournamentConditions
)
