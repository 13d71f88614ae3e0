/*
 * Forwards an event map to the given service's find-next-match handler.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class FindNextMatchRef(private val service: EscsService) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        service.onFindNextMatch(map as Map<String, Any>)
    }
}
