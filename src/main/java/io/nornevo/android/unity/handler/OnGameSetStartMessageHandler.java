package io.nornevo.android.unity.handler;

/**
 * Callback fired when a game set starts, with the game set as a JSON string.
 */
public interface OnGameSetStartMessageHandler {
    void onGameSetStartMessage(String gameSetJson);
}
