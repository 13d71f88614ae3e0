/*
 * Carries one non-null Boolean, playerAllowedToJoinTournament, and no other fields.
 */
package io.nornevo.android.service.entity

data class PlayerJoinTournamentResultMessage(
    val playerAllowedToJoinTournament : Boolean,
)
