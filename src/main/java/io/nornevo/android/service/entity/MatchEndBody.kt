/*
 * Holds a single match id string.
 */
package io.nornevo.android.service.entity

data class MatchEndBody(
    val matchId: String
)
