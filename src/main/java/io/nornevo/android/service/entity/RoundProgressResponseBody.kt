/*
 * Holds its own _id plus a roundId, both as non-null strings.
 */
package io.nornevo.android.service.entity

data class RoundProgressResponseBody(val _id: String, val roundId: String)
