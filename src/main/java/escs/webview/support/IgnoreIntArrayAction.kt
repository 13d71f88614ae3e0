/*
 * A shared callback that accepts an int array and discards it.
 */
package escs.webview.support

object IgnoreIntArrayAction : ((IntArray) -> Unit) {
    override fun invoke(p1: IntArray) {}
}
