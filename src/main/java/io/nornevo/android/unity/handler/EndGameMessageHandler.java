package io.nornevo.android.unity.handler;

/**
 * Callback for an end-game result, tagged with game id and action.
 */
public interface EndGameMessageHandler {
    void onEndGameResult(String gameId, String action, String message, String body);
}
