package io.nornevo.android.unity.handler;

/**
 * Callback fired when a match ends, with the result string.
 */
public interface OnMatchEndMessageHandler {
    void onMatchEndMessage(String result);
}
