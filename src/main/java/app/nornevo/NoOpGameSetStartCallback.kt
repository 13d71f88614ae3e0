/*
 * A game-set start callback that accepts the data and does nothing.
 */
package app.nornevo

import io.nornevo.android.service.entity.GameSetStartData

object NoOpGameSetStartCallback : (GameSetStartData) -> Unit {
    override fun invoke(data: GameSetStartData) {
        // No-op
    }
}
