/*
 * Callback that receives an in-game rewards result as JSON text.
 */
package io.nornevo.android.unity.handler;

public interface GetIngameRewardsMessageHandler {
    void onGetIngameRewardsResult(String json);
}
