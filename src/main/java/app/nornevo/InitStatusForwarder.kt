/*
 * Turns an EscsInitResult into a status text and passes it, with the game and tournament ids
 * unchanged, to the wrapped callback. For example, SUCCESS becomes "initialized".
 */
package app.nornevo

import io.nornevo.android.service.EscsInitResult
import kotlin.jvm.functions.Function3

class InitStatusForwarder(private val callback: Function3<String, String, String, Unit>) : Function3<EscsInitResult, String, String, Unit> {

     override fun invoke(result: EscsInitResult, gameId: String, tournamentId: String) {
        // The when has no else branch, so it must name every enum constant; a new constant stops
        // compilation here.
        callback(
            when(result) {
                EscsInitResult.FAILURE -> "general failure"
                EscsInitResult.SUCCESS -> "initialized"
                EscsInitResult.NOT_INITIALIZED -> "not initialized"
                EscsInitResult.NETWORK_ERROR -> "network error"
            },
            gameId, tournamentId
        )
    }
}
