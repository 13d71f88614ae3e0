/*
 * A game-set-end callback that ignores its data and does nothing.
 */
package app.nornevo

import io.nornevo.android.service.entity.GameSetEndData

internal object NoOpGameSetEndCallback : (GameSetEndData) -> Unit {
    override fun invoke(p1: GameSetEndData) {}
}
