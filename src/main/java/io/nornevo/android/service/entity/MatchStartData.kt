/*
 * Holds a single match id string.
 */
package io.nornevo.android.service.entity

data class MatchStartData(
    val matchId: String
)
