package app.animation

import io.nornevo.android.button.EscsButton

/**
 * Lets a map-taking callback trigger showButton. The parameters are ignored.
 */
class ShowButtonRefHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(params: Map<String, Any?>) {
        receiver.showButton()
    }
}
