/*
 * A match-end callback that ignores its data and does nothing.
 */
package app.nornevo

import io.nornevo.android.service.entity.MatchEndData

internal object NoOpMatchEndCallback : (MatchEndData) -> Unit {
    override fun invoke(p1: MatchEndData) {}
}
