/*
 * Carries a reward's id, its data string, its tournament id and optional RewardMetadata, so a null
 * metadata means no source is given.
 */
package io.nornevo.android.service.entity

data class RewardPayload(val _id: String, val rewardData: String, val tournamentId: String, val metadata: RewardMetadata?)
