/*
 * Opens the service modal for a URL, then moves the button to its default or fades in the plugin
 * view.
 */
package app.animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.RelativeLayout

import io.nornevo.android.button.EscsButton
import io.nornevo.android.service.EscsService

class ModalShowAction(
    private val button: EscsButton,
    private val container: RelativeLayout
) : (String) -> Unit {

    override fun invoke(url: String) {
        showModal(url)
    }

    private fun showModal(url: String) {
        // An empty URL sends showModal with no parameters, and only while the button is attached;
        // otherwise nothing happens.
        if (url == "") {
            if (button.attached) {
                EscsService.call("showModal", emptyMap())
                button.moveButtonToDefault()
            }
            return
        }

        EscsService.call("showModal", mapOf(
            "url" to url,
            "notificationPressed" to true,
            "forceReload" to false
        ))

        // If modalOpen is false after the call, the button moves to its default and no fade runs.
        if (!button.modalOpen) {
            button.moveButtonToDefault()
            return
        }

        // Fade the plugin view in while keeping the container in front
        val activePlugin = button.rootView
        // With one value, ofFloat animates from the view's current alpha up to 1, here over 500
        // ms.
        val alpha = ObjectAnimator.ofFloat(activePlugin, View.ALPHA, 1f)
        alpha.setDuration(500)
        alpha.addUpdateListener { _: ValueAnimator ->
            container.bringToFront()
        }
        alpha.addListener(LayoutFrontListener(container))
        alpha.start()
    }
}
