/*
 * Describes a starting set by its ids, with participants as a list of lists and nullable metadata
 * and end time.
 */
package io.nornevo.android.service.entity

data class GameSetStartData(
    val setId: String,
    val matchId: String,
    val roundId: String,
    val tournamentId: String,
    val participants: List<List<Participant>>,
    val globalMetadata: String?,
    val setEndTimeUnix: Long?
)
