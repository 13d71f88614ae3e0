/*
 * Installs a Looper on this thread, hands it to the controller, then blocks in loop() until
 * PlayerController.release quits it.
 */
package app.screencapture

import android.os.Looper

/**
 * Thread running a looper for the player controller
 */
class LooperThread(private val controller: PlayerController) : Thread() {
    override fun run() {
        Looper.prepare()
        controller.looper = Looper.myLooper()
        Looper.loop()
    }
}
