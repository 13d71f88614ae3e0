/*
 * Holds a non-null list of option strings, and that list may still be empty.
 */
package io.nornevo.android.service.entity

data class RequestGameProfileMessage(
    val options : List<String>,
)
