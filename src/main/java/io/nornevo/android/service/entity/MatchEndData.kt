/*
 * Pairs a success flag with a MatchEndBody that holds the match id.
 */
package io.nornevo.android.service.entity

data class MatchEndData(
    val success: Boolean,
    val body: MatchEndBody
)
