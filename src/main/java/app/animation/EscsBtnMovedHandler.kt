/*
 * Forwards each new (x, y) pair unchanged to the button's onButtonMoved.
 */
package app.animation

import io.nornevo.android.button.EscsButton

class EscsBtnMovedHandler(private val receiver: EscsButton) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        receiver.onButtonMoved(x, y)
    }
}
