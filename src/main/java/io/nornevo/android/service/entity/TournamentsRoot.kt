/*
 * Holds an integer count alongside a list of Tournament rows.
 */
package io.nornevo.android.service.entity

data class TournamentsRoot(
    val count: Int,
    val rows: List<Tournament>
)
