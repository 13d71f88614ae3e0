/*
 * Answers a web page's permission request from the results of a runtime permission prompt.
 */
package escs.webview.support

import android.content.pm.PackageManager
import android.webkit.PermissionRequest

/**
 * Handler for grant callback
 *
 * @property request
 */
class PermissionGrantAction(private val request: PermissionRequest) : (IntArray) -> Unit {
    override fun invoke(grantResults: IntArray) {
        // Every requested resource is granted only if every result is granted, and an empty array
        // also passes this check; any single denial denies the whole request.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }
}
