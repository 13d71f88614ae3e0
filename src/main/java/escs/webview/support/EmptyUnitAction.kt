/*
 * Provides a singleton zero-argument callback whose invocation has no effect.
 */
package escs.webview.support

/**
 * No-op action
 */
object EmptyUnitAction : () -> Unit {
    override fun invoke() {

    }
}
