/*
 * run only posts, so dismissView for the stored slot runs later from the view's message queue, not
 * inside the timer callback.
 */
package app.nornevo.notification

import android.view.View
import java.util.TimerTask

/**
 * A slot's auto-close task: runs on the timer thread and dismisses the view on the view's thread.
 */
class DelayedViewTask(
    private val panel: NotificationPanel,
    private val view: View,
    private val slot: Int
) : TimerTask() {

    override fun run() {
        view.post {
            panel.dismissView(view, slot)
        }
    }
}
