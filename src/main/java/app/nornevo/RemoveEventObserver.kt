/*
 * Unsubscribe handle for one event's observer list; an unknown event name or an observer no longer
 * listed makes it do nothing.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class RemoveEventObserver(
    private val eventName: String,
    private val observer: (Map<*, *>) -> kotlin.Unit
) : Function0<kotlin.Unit> {
    override fun invoke() {
        val observers = EscsService.eventObservers[eventName]
        if (observers != null) {
            // Only the very same observer instance is removed.
            val match = observers.firstOrNull { it === observer }
            if (match != null) {
                observers.remove(match)
            }
        }
    }
}
