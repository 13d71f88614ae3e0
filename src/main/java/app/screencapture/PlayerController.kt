/*
 * Carries the capture consent from the Activity to CaptureWorker through static companion fields.
 * onPermissionsResult launches the system consent screen; onActivityResult stores the granted code
 * and Intent, then enqueues the worker, which reads mediaProjectionManager, resultCode and
 * resultData and writes mediaProjection back. The result is stored before the enqueue so the
 * worker finds it. release() cancels the work, stops the projection and quits the looper
 * LooperThread handed over.
 */
package app.screencapture

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Looper
import android.webkit.WebView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.nornevo.android.screenshare.CaptureWorker
import java.util.UUID

/**
 * Screen capture for the player web view: asks for the capture consent, then a foreground
 * CaptureWorker holds the media projection until release()
 */
class PlayerController {

    lateinit var activity: Activity
    lateinit var webView: WebView
    var width = 0
    var height = 0
    var densityDpi = 0
    var looper: Looper? = null
    private var workId: UUID? = null

    /**
     * Called once the permissions for request code 111 are answered
     */
    fun onPermissionsResult() {
        // Throws if mediaProjectionManager is still null.
        activity.startActivityForResult(mediaProjectionManager!!.createScreenCaptureIntent(), CAPTURE_REQUEST)
    }

    /**
     * Every activity result comes here; only the capture consent is used
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request, a result other than RESULT_OK or a null Intent leaves everything
        // unchanged.
        if (requestCode == CAPTURE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            PlayerController.resultCode = resultCode
            resultData = data
            // The request id is kept so release can cancel exactly this work.
            val request = OneTimeWorkRequest.from(CaptureWorker::class.java)
            workId = request.id
            WorkManager.getInstance(activity).enqueue(request)
        }
    }

    fun release() {
        // stopping the work releases the worker's latch
        workId?.let { WorkManager.getInstance(activity).cancelWorkById(it) }
        mediaProjection?.stop()
        mediaProjection = null
        // quitSafely runs messages already due, then ends Looper.loop and with it LooperThread.
        looper?.quitSafely()
    }

    companion object {
        // 111 is the file chooser's request code
        const val CAPTURE_REQUEST = 112

        @JvmField
        var mediaProjectionManager: MediaProjectionManager? = null
        @JvmField
        var mediaProjection: MediaProjection? = null
        @JvmField
        var resultCode = 0
        @JvmField
        var resultData: Intent? = null
    }
}
