/*
 * Adapts a one-argument function to the receiver's onPlayerJoinTournament; the map cast is
 * unchecked, so null values pass through.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

// Method reference wrapper (EscsService::onPlayerJoinTournament)
class PlayerJoinTournamentRef(private val receiver: EscsService) : Function1<Map<String, Any?>, Unit> {
    override fun invoke(p: Map<String, Any?>) {
        receiver.onPlayerJoinTournament(p as Map<String, Any>)
    }
}
