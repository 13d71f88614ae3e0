package app.nornevo

import io.nornevo.android.service.entity.RefreshToken
import io.nornevo.android.service.entity.RefreshTokenResult

// Calls the refresh endpoint once; an empty result stands for a failed call
class RefreshTokenCall(private val token: RefreshToken) : Function0<RefreshTokenResult> {
    override fun invoke(): RefreshTokenResult {
        val api = ApiHolder.instance.create(ApiConfig.baseUrl) as EscsApi
        // Blocking call; a null body, as on a non-2xx response, becomes empty jwt and refresh.
        return api.refreshAccessToken(token).execute().body() ?: RefreshTokenResult("", "")
    }
}
