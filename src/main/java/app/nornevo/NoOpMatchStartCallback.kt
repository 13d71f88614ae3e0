/*
 * A match-start callback that ignores its data and does nothing.
 */
package app.nornevo

import io.nornevo.android.service.entity.MatchStartData

internal object NoOpMatchStartCallback : (MatchStartData) -> Unit {
    override fun invoke(p1: MatchStartData) {}
}
