/*
 * Equality operator with one String operand, stored in a property named literally $eq through
 * backticks.
 */
package io.nornevo.android.service.entity

data class TournamentConditionsOperatorEq(
    val `$eq`: String
) : TournamentConditionsOperator
