/*
 * Shared zero-argument callback that does nothing, for callers needing some action.
 */
package app.animation

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
