/*
 * Holds a map from string keys to Double values through Kotlin's read-only Map interface.
 */
package io.nornevo.android.service.entity

data class Score(val scoreMap: Map<String, Double>)
