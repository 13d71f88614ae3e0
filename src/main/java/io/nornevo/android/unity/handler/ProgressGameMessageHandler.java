package io.nornevo.android.unity.handler;

/**
 * Callback that reports a game's progress string with its game id.
 */
public interface ProgressGameMessageHandler {
    void onProgressGameResult(String gameId, String progress);
}
