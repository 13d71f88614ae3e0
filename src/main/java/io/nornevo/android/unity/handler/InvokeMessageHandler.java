package io.nornevo.android.unity.handler;

/**
 * Callback for an invoke result, carrying game id, method and invoke id.
 */
public interface InvokeMessageHandler {
    void onInvokeResult(String gameId, String method, String invokeId);
}
