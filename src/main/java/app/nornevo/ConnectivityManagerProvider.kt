/*
 * Returns the system ConnectivityManager from the context EscsService holds; if that context is
 * null, the cast throws.
 */
package app.nornevo

import android.content.Context
import android.net.ConnectivityManager
import io.nornevo.android.service.EscsService

object ConnectivityManagerProvider : () -> ConnectivityManager {
    override fun invoke(): ConnectivityManager {
        return (EscsService.context.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    }
}
