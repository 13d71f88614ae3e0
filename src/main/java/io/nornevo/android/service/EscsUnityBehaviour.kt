/*
 * Single-constant enum, separate from EscsBehaviour; values() holds one entry.
 */
package io.nornevo.android.service

enum class EscsUnityBehaviour { RESIZE_ESCS_VIEW_ON_SOFT_INPUT }
