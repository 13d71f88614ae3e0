/*
 * Holds a shared handler for game set start data; invoking it does nothing and returns Unit.
 */
package app.nornevo

import io.nornevo.android.service.entity.GameSetStartData
import kotlin.jvm.functions.Function1

class GameSetStartHandler : Function1<GameSetStartData, Unit> {

    override fun invoke(p1: GameSetStartData) {}
    companion object {
        val instance = GameSetStartHandler()
    }
}
