/*
 * Handles the result of a Game request made during service start-up. On success it stores the
 * returned game in EscsService, launches NetworkInitJob in the service's coroutine scope, puts the
 * game into the shared state map and emits stateChanged. An unsuccessful HTTP status reports
 * NOT_INITIALIZED. On a transport failure it reports NETWORK_ERROR, or, with autoReconnect on, it
 * schedules a retry after 5000 ms when internet is already available and registers networkCallback
 * for later connectivity changes.
 */
package app.nornevo

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import io.nornevo.android.service.EscsInitResult
import io.nornevo.android.service.EscsService
import io.nornevo.android.service.EscsServiceConfig
import io.nornevo.android.service.entity.Game
import java.util.Timer
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InitCallback(
    private val config: EscsServiceConfig,
    private val context: Context,
    private val callback: Function3<EscsInitResult, String, String, Unit>)
    : Callback<Game?> {

    override fun onFailure(call: Call<Game?>, t: Throwable) {
        Log.i("ESCS PLUGIN ANDROID", "fail during escs init: $t")
        if (config.autoReconnect) {
            val networkRequest = NetworkRequest.Builder().build()
            EscsService.apply {
                val connectivity = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                // Null capabilities, as when there is no active network, count as not connected.
                val connected = connectivity?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
                // Retry shortly when a connection is already there, and also wait for network changes
                if (connected) {
                    val timer = Timer("reconnect", false)
                    timer.schedule(
                        ReconnectTask(this@InitCallback.config, this@InitCallback.context, this@InitCallback.callback),
                        5000
                    )
                }

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            }

        } else {
            EscsService.invokeCallback(EscsInitResult.NETWORK_ERROR, "", "")
        }
    }

    override fun onResponse(call: Call<Game?>, response: Response<Game?>) {
        if (response.isSuccessful) {
            EscsService.apply {
                // A null body leaves the previously stored game in place, and that is the game
                // state then carries.
                response.body()?.let { result -> game = result }
                // Not awaited, so stateChanged can be sent before NetworkInitJob finishes.
                coroutineScope.launch { NetworkInitJob().invoke(this) }
                state["game"] = game
                EscsService.call("stateChanged", state)
            }
        } else {
            EscsService.invokeCallback(EscsInitResult.NOT_INITIALIZED, "", "")
        }
    }
}
