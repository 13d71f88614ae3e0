package io.nornevo.android.unity.handler;

/**
 * Callback for a start-game result: the round's id, tournament id, status and player id.
 */
public interface StartGameMessageHandler {
    void onStartGameResult(String roundId, String tournamentId, String status, String playerId);
}
