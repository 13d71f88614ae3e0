/*
 * Passes the user profile permissions query result to the web view's handler.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for user profile permissions query result
 */
data class UserProfilePermissionsHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        receiver.handleGameProfilePermissions(event)

    }
}
