/*
 * Ignores the map and asks the button to move back via moveButtonBack.
 */
package app.animation

import io.nornevo.android.button.EscsButton

class MoveBackRefHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(params: Map<String, Any?>) {
        receiver.moveButtonBack()
    }
}
