/*
 * Init callback that ignores the result and both strings.
 */
package app.nornevo

import io.nornevo.android.service.EscsInitResult

object EmptyInitCallback : Function3<EscsInitResult, String, String, kotlin.Unit> {
    override fun invoke(p1: EscsInitResult, p2: String, p3: String) {}
}
