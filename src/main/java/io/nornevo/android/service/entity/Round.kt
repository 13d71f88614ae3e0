/*
 * Holds one round's id, tournament id, player id and status, all as non-null strings.
 */
package io.nornevo.android.service.entity

data class Round(val _id: String, val tournamentId: String, val playerId: String, val status: String)
