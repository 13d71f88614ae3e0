/*
 * Shows up to four stacked notifications inside a RelativeLayout host, animating each one in and
 * out. initViews must run first. It inflates the panel and four reusable slot views, and it sizes
 * the parallel per-slot lists for data, free flag and timer task. showNotification claims the
 * lowest free slot and chains its view BELOW the last visible one. It can also schedule an
 * auto-close task, and when no slot is free it queues up to 20 items. Dismissal by click, tag or
 * channel goes through dismissView, while unlinkNotificationView re-chains the remaining views
 * around a removed one.
 */
package app.nornevo.notification

import android.animation.ObjectAnimator
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.animation.FirstViewFrontListener
import app.animation.OvershootAnimations
import io.nornevo.android.R
import io.nornevo.android.service.entity.NotificationData
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

class NotificationPanel(
    val inflater: LayoutInflater,
    val rootView: RelativeLayout,
    slot: Int
) {
    lateinit var panelView: View
    var notificationViews = listOf<View>()
    /**
     * Per-slot list indexed like notificationViews once initViews has run. A null entry means no
     * live notification, so dismissByTag and dismissByChannel skip that slot.
     */
    @Volatile
    var notificationData = mutableListOf<NotificationData?>()
    /**
     * True marks a slot that showNotification may claim; claiming sets it false.
     */
    @Volatile
    var slotFree = mutableListOf<Boolean>()
    /**
     * Starts filled with IdleTimerTask placeholders, so dismissView can cancel a slot that never
     * had a task of its own.
     */
    @Volatile
    var timerTasks = mutableListOf<TimerTask>()
    /**
     * Overflow used when all slots are busy; at 20 entries further notifications are dropped.
     */
    @Volatile
    var pendingNotifications = arrayListOf<NotificationData>()
    /**
     * Last id handed out; ids start at 1 because it is pre-incremented.
     */
    var nextViewId = 0
    var onActionClick: (String) -> Unit = DefaultUrlAction
    /**
     * Views in display order; the last one is the anchor that the next shown view is placed BELOW.
     */
    @Volatile
    var visibleViews = ArrayList<View>()

    fun initViews() {
        panelView = inflater.inflate(R.layout.escs_notifications, null)
        rootView.addView(panelView)
        val panel = rootView.findViewById<RelativeLayout>(R.id.escs_notifications)
        panel.visibility = View.VISIBLE

        // Margins are 15dp on the sides, 10dp on top and 20dp at the bottom, converted by dpToPx.
        val shadowMargins = dpToPx(15)
        val topMargin = dpToPx(10)
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(shadowMargins, topMargin, shadowMargins, dpToPx(20))
        panel.layoutParams = params

        // Four slot views are built once and reused; this count fixes the size of every per-slot
        // list below.
        notificationViews = (0 until 4).map { inflater.inflate(R.layout.escs_notification, null) }
        notificationData = MutableList(notificationViews.size) { null }
        slotFree = MutableList(notificationViews.size) { true }
        timerTasks = MutableList(notificationViews.size) { IdleTimerTask() }

        for (view in notificationViews) {
            // Skips ids already found under rootView. Each view is added to the panel before the
            // next search, so the four views get distinct ids.
            while (rootView.findViewById<View>(++nextViewId) != null) {
                // keep searching for a free id
            }
            view.id = nextViewId
            panel.addView(view)
            view.visibility = View.GONE
            // Views start hidden at zero scale and alpha, so showNotification's animators can grow
            // them from the top-left pivot.
            view.scaleX = 0f
            view.scaleY = 0f
            view.alpha = 0f
            view.pivotX = 0f
            view.pivotY = 0f
        }
        panel.pivotX = 0f
        panel.pivotY = 0f
    }

    fun showNotification(data: NotificationData) {
        // Lowest free slot, or -1 when every slot is taken or initViews has not run and the lists
        // are empty.
        val slot = slotFree.indexOf(true)
        if (slot == -1) {
            if (pendingNotifications.size < 20) {
                pendingNotifications.add(data)
            }
        } else {
            slotFree[slot] = false
            val view = notificationViews[slot]
            val textView = view.findViewById<TextView>(R.id.escs_notification_text)
            textView.text = data.message
            textView.requestLayout()
            notificationData[slot] = data
            // Places the view under the last visible one; if it is already last, or nothing is
            // visible, its current layout params stay.
            if (visibleViews.isNotEmpty()) {
                if (visibleViews.last() != view) {
                    val viewParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    viewParams.addRule(RelativeLayout.BELOW, visibleViews.last().id)
                    view.layoutParams = viewParams
                }
            }
            view.visibility = View.VISIBLE
            visibleViews.add(view)

            // slot and view are captured for this show, so both listeners act on the slot claimed
            // here.
            view.findViewById<ImageView>(R.id.escs_notification_close_btn).setOnClickListener {
                closeOnClick(this, view, slot, it)
            }
            view.setOnClickListener { onNotificationClick(this, data, view, slot, it) }

            // All three animators wait 500 ms, then run for 500 ms to full alpha and scale; only
            // scaleY carries the listener.
            val alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f).apply {
                interpolator = OvershootInterpolator(1.0f)
                startDelay = 500L
                duration = 500L
            }
            alpha.start()
            val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f).apply {
                interpolator = OvershootInterpolator(1.0f)
                startDelay = 500L
                duration = 500L
            }
            scaleX.start()
            val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f).apply {
                interpolator = OvershootInterpolator(1.0f)
                startDelay = 500L
                duration = 500L
                addListener(FirstViewFrontListener(view))
            }
            scaleY.start()

            // Replaced on every show, so dismissView cancels the task that belongs to the current
            // show.
            timerTasks[slot] = DelayedViewTask(this, view, slot)

            // timeout is in seconds, so 5 gives 5*1000+1000 = 6000 ms. A null or non-positive
            // timeout keeps the view until it is dismissed. Each scheduling creates its own
            // non-daemon Timer thread.
            data.timeout?.let { timeout ->
                if (timeout > 0) {
                    val taskTimer = Timer("autoCloseNotification", false)
                    taskTimer.schedule(timerTasks[slot], timeout * 1000L + 1000L)
                }
            }
        }
    }

    fun postNotification(message: NotificationData) {
        // Defers showNotification to the thread that runs rootView's posted runnables, so callers
        // off that thread can use it.
        rootView.post {
            showQueuedNotification(this, message)
        }
    }

    fun dismissByTag(tag: String?) {
        // A null tag does nothing. Each matching slot is dismissed in its own post. slotCopy is
        // needed because the lambda would otherwise read slot after the loop, when it equals
        // notificationData.size.
        if (tag != null) {
            var slot = 0
            while (slot < notificationData.size) {
                if (notificationData[slot]?.tag == tag) {
                    val slotCopy = slot
                    rootView.post {
                        dismissSlotFromTag(this, slotCopy)
                    }
                }
                slot++
            }
        }
    }

    /** Cancels the slot's auto-close timer and animates the view out. */
    fun dismissView(view: View, slot: Int) {
        // Cancelling keeps this slot's scheduled task from running afterwards.
        timerTasks[slot].cancel()
        // Clearing the data keeps later tag or channel scans from matching this slot again.
        notificationData[slot] = null

        val alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f)
        alpha.let {
            OvershootAnimations.setOvershootAndDuration(1.0f, it, 500L)
            it.startDelay = 0L
            it.start()
        }

        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f)
        scaleX.let {
            OvershootAnimations.setOvershootAndDuration(1.0f, it, 500L)
            it.startDelay = 0L
            it.start()
        }

        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f)
        scaleY.let {
            OvershootAnimations.setOvershootAndDuration(1.0f, it, 500L)
            it.startDelay = 0L
            // The end listener is attached only to scaleY, the last animator started.
            it.addListener(AnimationEndListener(this, view, slot))
            it.start()
        }
    }

    fun dismissByChannel(channel: String?) {
        // Same scan as dismissByTag, but matching on channel.
        if (channel != null) {
            var slot = 0
            while (slot < notificationData.size) {
                if (notificationData[slot]?.channel == channel) {
                    val slotCopy = slot
                    rootView.post {
                        dismissSlotFromChannel(this, slotCopy)
                    }
                }
                slot++
            }
        }
    }

    fun dpToPx(i: Int): Int {
        val displayMetrics = rootView.context?.resources?.displayMetrics
        // Scales by xdpi/160 (DENSITY_DEFAULT), so at xdpi 320, 15dp becomes 30px. Without a
        // context the factor 1.0 is used, and 15 becomes round(0.094) = 0.
        return ((i.toFloat()) * ((displayMetrics?.xdpi ?: 1.0f) / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
    }

    companion object {
        // Removes a view from the BELOW chain of the panel's layout rules.
        @JvmStatic
        fun unlinkNotificationView(view: View, panel: NotificationPanel) {
            val root = panel.rootView.findViewById<RelativeLayout>(R.id.escs_notifications)

            // Animates the layout change made by the rule edits below.
            TransitionManager.beginDelayedTransition(root)

            val layoutTimer = Timer("viewGone", false)
            // After 500 ms a PostNotificationTask for this view runs on this timer's thread.
            layoutTimer.schedule(PostNotificationTask(view, panel), 500L)

            // Any view whose BELOW rule points at the removed view takes over its BELOW target, or
            // the panel id when it had none (rule 0). With C below B below A, removing B leaves C
            // below A.
            val oldRule = (view.layoutParams as RelativeLayout.LayoutParams)
                .rules[RelativeLayout.BELOW]

            for (nv in panel.notificationViews) {
                if ((nv.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.BELOW] ==
                    view.id
                ) {
                    (nv.layoutParams as RelativeLayout.LayoutParams)
                        .removeRule(RelativeLayout.BELOW)
                    (nv.layoutParams as RelativeLayout.LayoutParams).addRule(
                        RelativeLayout.BELOW,
                        if (oldRule > 0) oldRule else root.id
                    )
                }
            }

            (view.layoutParams as RelativeLayout.LayoutParams)
                .removeRule(RelativeLayout.BELOW)

            // The removed view stops being the anchor for the next showNotification.
            panel.visibleViews.remove(view)

            panel.rootView.requestLayout()
        }

        // Bodies of the click and post handlers.
        private fun closeOnClick(panel: NotificationPanel, v: View, slot: Int, eventView: View) {
            panel.dismissView(v, slot)
        }

        private fun onNotificationClick(
            panel: NotificationPanel,
            data: NotificationData,
            v: View,
            slot: Int,
            eventView: View
        ) {
            // A null metadata, action or url yields an empty string; the action runs before the
            // view is dismissed.
            val url = data.metadata?.action?.url ?: ""
            panel.onActionClick(url)
            panel.dismissView(v, slot)
        }

        private fun showQueuedNotification(panel: NotificationPanel, data: NotificationData) {
            panel.showNotification(data)
        }

        private fun dismissSlotFromTag(panel: NotificationPanel, slot: Int) {
            // The view is looked up by slot when the post runs, not when the match was found.
            panel.dismissView(panel.notificationViews[slot], slot)
        }

        private fun dismissSlotFromChannel(panel: NotificationPanel, slot: Int) {
            panel.dismissView(panel.notificationViews[slot], slot)
        }
    }
}
