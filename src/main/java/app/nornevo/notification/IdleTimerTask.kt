/*
 * Empty run body; scheduling, running or cancelling it changes no state.
 */
package app.nornevo.notification

import java.util.TimerTask

/**
 * Placeholder auto-close task of a slot that has none yet; running or cancelling it does nothing.
 */
class IdleTimerTask : TimerTask() {
    override fun run() {
    }
}
