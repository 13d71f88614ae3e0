/*
 * Holds one non-null string key and value, used by both metadata lists.
 */
package io.nornevo.android.service.entity.configmodel

data class PlayerParams(
    val key: String,
    val value: String
)
