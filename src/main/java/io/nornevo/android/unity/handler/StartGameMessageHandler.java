package io.nornevo.android.unity.handler;

/**
 * Callback for a start-game result, tagged with game id and action.
 */
public interface StartGameMessageHandler {
    void onStartGameResult(String gameId, String action, String message, String body);
}
