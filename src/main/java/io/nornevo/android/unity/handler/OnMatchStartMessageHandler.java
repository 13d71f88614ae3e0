package io.nornevo.android.unity.handler;

/**
 * Callback fired when a match starts, with its match id.
 */
public interface OnMatchStartMessageHandler {
    void onMatchStartMessage(String matchId);
}
