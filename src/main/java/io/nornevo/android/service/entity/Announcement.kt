package io.nornevo.android.service.entity

/**
 * showCount is kept locally; the server does not send it.
 */
data class Announcement(
    val ID: String,
    val URL: String,
    val COUNT: Int,
    val LOGIN_IN_ESCS: Boolean,
    val showCount: Int = 0
)
