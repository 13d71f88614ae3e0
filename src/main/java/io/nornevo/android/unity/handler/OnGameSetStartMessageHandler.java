package io.nornevo.android.unity.handler;

/**
 * Callback fired when a game set starts, with the result string.
 */
public interface OnGameSetStartMessageHandler {
    void onGameSetStartMessage(String result);
}
