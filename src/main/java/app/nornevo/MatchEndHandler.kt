/*
 * Holds a shared handler for match end data; invoking it ignores the value.
 */
package app.nornevo

import io.nornevo.android.service.entity.MatchEndData
import kotlin.jvm.functions.Function1

class MatchEndHandler :  Function1<MatchEndData, Unit> {

    override fun invoke(p1: MatchEndData) {}
    companion object {
        val instance = MatchEndHandler()
    }
}
