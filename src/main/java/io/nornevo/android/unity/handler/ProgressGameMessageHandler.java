package io.nornevo.android.unity.handler;

/**
 * Callback for a progress result: the saved round result's id and its round id.
 */
public interface ProgressGameMessageHandler {
    void onProgressGameResult(String roundResultId, String roundId);
}
