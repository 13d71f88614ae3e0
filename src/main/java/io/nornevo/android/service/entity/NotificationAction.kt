/*
 * A plain class rather than a data class, so instances compare by identity; both type and url may
 * be null.
 */
package io.nornevo.android.service.entity

class NotificationAction(
    val type : String?,
    val url : String?,
)
