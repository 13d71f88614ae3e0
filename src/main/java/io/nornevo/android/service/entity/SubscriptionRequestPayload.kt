package io.nornevo.android.service.entity

/**
 * Wraps SubscriptionRequestConditions as the single field of a subscription request payload.
 */
data class SubscriptionRequestPayload(val conditions: SubscriptionRequestConditions)
