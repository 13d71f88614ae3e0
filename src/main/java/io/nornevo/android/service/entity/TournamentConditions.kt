/*
 * Pairs two filter operators, one for status and one for gameId.
 */
package io.nornevo.android.service.entity

data class TournamentConditions(
    val status: TournamentConditionsOperator,
    val gameId: TournamentConditionsOperator
)
