/*
 * Marker interface with no members; each implementation carries one condition's comparison.
 */
package io.nornevo.android.service.entity

interface TournamentConditionsOperator
