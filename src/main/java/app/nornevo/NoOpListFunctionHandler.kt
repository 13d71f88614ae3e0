/*
 * Holds a shared handler that ignores a list and a two-argument function; its signature matches
 * NoOpListHandler.
 */
package app.nornevo

import kotlin.jvm.functions.Function2

class NoOpListFunctionHandler : Function2<List<*>, Function2<*, *, *>, Unit> {

    override fun invoke(list: List<*>, result: Function2<*, *, *>) {}
    companion object {
        val instance = NoOpListFunctionHandler()
    }
}
