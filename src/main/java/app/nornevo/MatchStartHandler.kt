/*
 * Holds a shared handler for match start data; invoking it does nothing and returns Unit.
 */
package app.nornevo

import io.nornevo.android.service.entity.MatchStartData
import kotlin.jvm.functions.Function1

class MatchStartHandler : Function1<MatchStartData, Unit> {

     override fun invoke(p1: MatchStartData) {}
    companion object {
        val instance = MatchStartHandler()
    }
}
