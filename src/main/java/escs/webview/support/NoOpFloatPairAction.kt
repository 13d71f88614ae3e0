/*
 * Casts both arguments to Number, then discards the floats; other types throw.
 */
package escs.webview.support

object NoOpFloatPairAction : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        (p1 as Number).toFloat()
        (p2 as Number).toFloat()
    }
}
