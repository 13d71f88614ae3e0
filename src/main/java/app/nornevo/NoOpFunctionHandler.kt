/*
 * Holds a shared handler that takes any one-argument function and ignores it.
 */
package app.nornevo

import kotlin.jvm.functions.Function1

class NoOpFunctionHandler : Function1<Function1<*, *>, Unit> {

     override fun invoke(p1: Function1<*, *>) {}
     companion object {
         val instance = NoOpFunctionHandler()
    }
}
