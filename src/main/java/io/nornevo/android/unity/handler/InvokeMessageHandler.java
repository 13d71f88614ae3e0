package io.nornevo.android.unity.handler;

/**
 * Callback for an invoke result, carrying the result, the game id and the tournament id.
 */
public interface InvokeMessageHandler {
    void onInvokeResult(String result, String gameId, String tournamentId);
}
