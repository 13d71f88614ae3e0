/*
 * Status snapshot compared by value; tournamentId is the only nullable field.
 */
package io.nornevo.android.service.entity

data class EscsServiceStatus(
    val initialized: Boolean,
    val loggedIn: Boolean,
    val initInProgress: Boolean,
    val gameId: String,
    val tournamentId: String?
)
