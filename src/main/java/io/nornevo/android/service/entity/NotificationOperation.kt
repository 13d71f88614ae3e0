/*
 * Only operationType is required; notificationTag, notificationChannel and notificationUuid may
 * each be null.
 */
package io.nornevo.android.service.entity

data class NotificationOperation(
    val operationType : String,
    val notificationTag : String?,
    val notificationChannel : String?,
    val notificationUuid : String?,
)
