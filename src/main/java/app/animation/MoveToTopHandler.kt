/*
 * Ignores the map and calls the button's moveButtonToDefault on each invocation.
 */
package app.animation

import io.nornevo.android.button.EscsButton

class MoveToTopHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(params: Map<String, Any?>) {
        receiver.moveButtonToDefault()
    }
}
