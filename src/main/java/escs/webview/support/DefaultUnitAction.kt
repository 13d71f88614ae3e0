/*
 * Provides a shared zero-argument action that does nothing when invoked.
 */
package escs.webview.support

/**
 * Default no-op action
 */
object DefaultUnitAction : Function0<Unit>{
    override fun invoke() {

    }
}
