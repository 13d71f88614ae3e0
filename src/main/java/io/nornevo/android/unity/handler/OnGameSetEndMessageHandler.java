package io.nornevo.android.unity.handler;

/**
 * Callback fired when a game set ends, with its game id.
 */
public interface OnGameSetEndMessageHandler {
    void onGameSetEndMessage(String gameId, String result);
}
