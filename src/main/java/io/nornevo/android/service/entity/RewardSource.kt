/*
 * Describes where a reward came from: a required type string plus match, tournament and stage ids,
 * each of which may be null.
 */
package io.nornevo.android.service.entity

data class RewardSource(val type: String, val matchId: String?, val tournamentId: String?, val stageId: String?)
