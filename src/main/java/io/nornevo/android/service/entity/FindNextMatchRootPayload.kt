/*
 * Wraps one FindNextMatchPayload under its only field, participant.
 */
package io.nornevo.android.service.entity

data class FindNextMatchRootPayload(
    val participant: FindNextMatchPayload
)
