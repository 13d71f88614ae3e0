/*
 * Function-typed adapter for a map callback; the erased cast at the call checks no entry at
 * runtime.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

/**
 * Passes each game-set-start event map unchanged to the service's onGameSetStart.
 */
class GameSetStartDelegate(
    private val service: EscsService
) : (Map<String, Any?>) -> Unit {
    override fun invoke(event: Map<String, Any?>) {
        service.onGameSetStart(event as Map<String, Any>)
    }
}
