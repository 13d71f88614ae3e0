/*
 * Callback that receives a method invocation's result as JSON text.
 */
package io.nornevo.android.unity.handler;

public interface JsonStringMessageHandler {
    void onMethodInvokeResult(String jsonResult);
}
