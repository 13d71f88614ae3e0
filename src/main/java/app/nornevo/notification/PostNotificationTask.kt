/*
 * The hiding and the queue read both run in the posted block on the view's thread; removeAt(0)
 * takes the oldest queued entry, and an empty queue shows nothing.
 */
package app.nornevo.notification

import android.view.View
import java.util.TimerTask

/**
 * Runs once the re-anchoring after a dismiss is done: hides the view and shows the next queued
 * notification, if any.
 */
class PostNotificationTask(
    private val view: View,
    private val panel: NotificationPanel
) : TimerTask() {

    override fun run() {
        view.post {
            view.visibility = View.GONE
            if (panel.pendingNotifications.isNotEmpty()) {
                panel.showNotification(panel.pendingNotifications.removeAt(0))
            }
        }
    }
}
