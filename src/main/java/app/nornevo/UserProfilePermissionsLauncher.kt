package app.nornevo

import io.nornevo.android.service.EscsService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Requests the given user profile permissions on the main thread; the result is delivered
// to EscsService.onUserProfilePermissionsResult.
suspend fun launchUserProfilePermissions(permissions: List<String>) = withContext(Dispatchers.Main) {
    // Runs on the main thread set above; the result arrives through the passed callback.
    EscsService.onRequestGameUserProfilePermissions(permissions, EscsService::onUserProfilePermissionsResult)
}
