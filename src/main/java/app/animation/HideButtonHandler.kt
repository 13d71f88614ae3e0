package app.animation

import io.nornevo.android.button.EscsButton

/**
 * Lets a map-taking callback trigger hideButton. The parameters are ignored.
 */
class HideButtonHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(params: Map<String, Any?>) {
        receiver.hideButton()
    }
}
