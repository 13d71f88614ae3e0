/*
 * Forwards an event map, cast unchecked to non-null values, to the service's onMatchStart.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class MatchStartDelegate(
    private val service: EscsService
) : (Map<String, Any?>) -> Unit {
    override fun invoke(event: Map<String, Any?>) {
        service.onMatchStart(event as Map<String, Any>)
    }
}
