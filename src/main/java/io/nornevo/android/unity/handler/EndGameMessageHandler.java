package io.nornevo.android.unity.handler;

/**
 * Callback for an end-game result: the round's id, tournament id, status and player id.
 */
public interface EndGameMessageHandler {
    void onEndGameResult(String roundId, String tournamentId, String status, String playerId);
}
