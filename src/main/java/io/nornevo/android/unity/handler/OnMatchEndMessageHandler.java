package io.nornevo.android.unity.handler;

/**
 * Callback fired when a match ends, with its match id.
 */
public interface OnMatchEndMessageHandler {
    void onMatchEndMessage(String matchId);
}
