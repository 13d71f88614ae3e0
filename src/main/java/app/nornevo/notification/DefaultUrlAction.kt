/*
 * Callable that takes a URL string and does nothing; onActionClick's default.
 */
package app.nornevo.notification

internal object DefaultUrlAction : (String) -> Unit {
    override fun invoke(url: String) {
        // no-op default
    }
}
