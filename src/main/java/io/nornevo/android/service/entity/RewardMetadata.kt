/*
 * Wraps a single RewardSource as a reward's metadata, which RewardPayload allows to be null.
 */
package io.nornevo.android.service.entity

data class RewardMetadata(val source: RewardSource)
