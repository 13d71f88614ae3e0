package app.nornevo

import io.nornevo.android.service.EscsInitResult

// Init result callback that ignores its arguments.
object InitResultIgnorer : (EscsInitResult, String, String) -> Unit {
    /**
     * Returns at once, so every init outcome, failures included, is dropped here.
     */
    override fun invoke(result: EscsInitResult, msg: String, status: String) = Unit
}
