/*
 * Each time a network becomes available, re-runs service initialization with the stored config and
 * callback, provided the stored context reference still returns an object; losing a network does
 * nothing.
 */
package app.nornevo

import android.net.ConnectivityManager
import android.net.Network
import io.nornevo.android.service.EscsService

class NetworkReconnectCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        val activity = EscsService.context.get()
        if (activity != null) {
            EscsService.initialize(
                EscsService.config,
                activity,
                EscsService.invokeCallback
            )
        }
    }

    override fun onLost(network: Network) {
        // Nothing to do when the network goes away.
    }
}
