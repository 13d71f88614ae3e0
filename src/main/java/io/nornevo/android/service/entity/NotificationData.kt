/*
 * Requires type and message strings, while timeout, tag, channel and metadata may each be null.
 */
package io.nornevo.android.service.entity

data class NotificationData(
    val type : String,
    val message : String,
    val timeout : Int?,
    val tag : String?,
    val channel : String?,
    val metadata : NotificationMetadata?,
)
