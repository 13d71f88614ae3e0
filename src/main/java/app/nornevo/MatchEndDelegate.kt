/*
 * Forwards an event map, cast unchecked to non-null values, to the service's onMatchEnd.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class MatchEndDelegate(
    private val service: EscsService
) : (Map<String, Any?>) -> Unit {
    override fun invoke(event: Map<String, Any?>) {
        service.onMatchEnd(event as Map<String, Any>)
    }
}
