package io.nornevo.android.unity.handler;

/**
 * Callback fired when a match starts, with the result string.
 */
public interface OnMatchStartMessageHandler {
    void onMatchStartMessage(String result);
}
