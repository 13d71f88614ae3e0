/*
 * Passes an event map on to the service's game-set-start handler.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class GameSetStartRef(private val service: EscsService) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        service.onGameSetStart(map as Map<String, Any>)
    }
}
