/*
 * Runs the wrapped map callback first, then whatever function the shared reference holds at that
 * moment.
 */
package app.nornevo

import kotlin.jvm.internal.Ref

class ChainedCallback(
    private val callback: (Map<*, *>) -> kotlin.Unit,
    private val onDone: Ref.ObjectRef<() -> kotlin.Unit>
) : Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        callback.invoke(map)
        onDone.element.invoke()
    }
}
