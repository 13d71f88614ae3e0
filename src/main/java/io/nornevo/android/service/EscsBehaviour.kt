/*
 * Enum with a single constant, so values() returns one entry.
 */
package io.nornevo.android.service

enum class EscsBehaviour { AVOID_HORIZONTAL_GESTURE_INSETS_IN_MINIMIZED_MODE }
