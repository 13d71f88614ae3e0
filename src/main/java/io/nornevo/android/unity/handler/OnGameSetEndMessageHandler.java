package io.nornevo.android.unity.handler;

/**
 * Callback fired when a game set ends, with its set id and match id.
 */
public interface OnGameSetEndMessageHandler {
    void onGameSetEndMessage(String setId, String matchId);
}
