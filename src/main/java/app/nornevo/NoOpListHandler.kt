/*
 * Holds a shared handler that ignores both its list and its two-argument function.
 */
package app.nornevo

import kotlin.jvm.functions.Function2

class NoOpListHandler : Function2<List<*>, Function2<*, *, *>, Unit> {

     override fun invoke(p1: List<*>, p2: Function2<*, *, *>) {}
     companion object {
         val instance = NoOpListHandler()
    }
}
