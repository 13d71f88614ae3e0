/*
 * Holds a shared handler for game set end data that ignores the value it is given.
 */
package app.nornevo

import io.nornevo.android.service.entity.GameSetEndData
import kotlin.jvm.functions.Function1

class GameSetEndHandler : Function1<GameSetEndData, Unit> {

     override fun invoke(p1: GameSetEndData) {}
     companion object {
        val instance = GameSetEndHandler()
    }
}
