/*
 * Ignores the map and makes the button visible by passing View.VISIBLE to setVisible.
 */
package app.animation

import android.view.View

import io.nornevo.android.button.EscsButton

class ServiceInitializedHandler(private val receiver: EscsButton) : (Map<String, Any?>) -> Unit {
    override fun invoke(params: Map<String, Any?>) {
        receiver.setVisible(View.VISIBLE)
    }
}
