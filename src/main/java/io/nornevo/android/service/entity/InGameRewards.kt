/*
 * Pairs an integer count with a list of RewardPayload entries.
 */
package io.nornevo.android.service.entity

data class InGameRewards(
    val count: Int,
    val data: List<RewardPayload>
)
