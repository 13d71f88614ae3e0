/*
 * Holds a shared handler that takes three strings and ignores them all.
 */
package app.nornevo

import kotlin.jvm.functions.Function3

class NoOpStringHandler : Function3<String, String, String, Unit> {

    override fun invoke(p1: String, p2: String, p3: String) {}
    companion object {
        val instance = NoOpStringHandler()
    }
}
