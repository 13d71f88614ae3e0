/*
 * Provides a shared init-result handler that discards the result and both id strings.
 */
package app.nornevo

import io.nornevo.android.service.EscsInitResult
import kotlin.jvm.functions.Function3

class InitResultHandler : Function3< EscsInitResult, String, String,Unit> {

    override fun invoke(p1: EscsInitResult, p2: String, p3: String) {}
    companion object {
        val instance = InitResultHandler()
    }
}
