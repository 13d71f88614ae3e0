/*
 * Wraps one nullable NotificationAction, and NotificationData holds this type as its nullable
 * metadata.
 */
package io.nornevo.android.service.entity

data class NotificationMetadata(
    val action : NotificationAction?,
)
