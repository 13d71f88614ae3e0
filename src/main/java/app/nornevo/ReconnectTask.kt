/*
 * Each time the timer fires, run repeats EscsService.initialize with the config, context and
 * callback captured at construction.
 */
package app.nornevo

import android.content.Context
import io.nornevo.android.service.EscsInitResult
import io.nornevo.android.service.EscsService
import io.nornevo.android.service.EscsServiceConfig
import java.util.TimerTask

class ReconnectTask(
    private val config: EscsServiceConfig,
    private val context: Context,
    private val callback: (EscsInitResult, String, String) -> Unit
) : TimerTask() {
    override fun run() = EscsService.initialize(config, context, callback)
}
