/*
 * Callable that accepts any string and ignores it, doing nothing.
 */
package app.nornevo.notification

internal object NoOpStringAction : (String) -> Unit {
    override fun invoke(text: String) {
        // no-op default action
    }
}
