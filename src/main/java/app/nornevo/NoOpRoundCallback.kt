/*
 * A round callback that ignores the round and does nothing.
 */
package app.nornevo

import io.nornevo.android.service.entity.Round

internal object NoOpRoundCallback : (Round) -> Unit {
    override fun invoke(p1: Round) {}
}
