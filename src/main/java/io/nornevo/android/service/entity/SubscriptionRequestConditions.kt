package io.nornevo.android.service.entity

/**
 * Lists the game ids used as conditions of a subscription request.
 */
data class SubscriptionRequestConditions(val gameIds: List<String>)
