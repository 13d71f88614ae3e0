/*
 * Passes an event map, cast unchecked to non-null values, to the service's onGameSetEnd.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class GameSetEndRef(
    private val service: EscsService
) : (Map<String, Any?>) -> Unit {
    override fun invoke(event: Map<String, Any?>) {
        service.onGameSetEnd(event as Map<String, Any>)
    }
}
