package app.nornevo

import io.nornevo.android.service.EscsService

class AccessTokenRepository {
    /**
     * Empty means not loaded, so every read retries storage until a non-empty token appears.
     */
    private var accessToken: String = ""

    // Falls back to the token kept in storage for the configured public key
    fun getAccessToken(): String = if (accessToken != "") accessToken else
    EscsService.getItem(
        "ESCS.plugin.storage.${ EscsService.config.publicKey}.jwt"
    ).also { token ->
        accessToken = token
    }

    fun setAccessToken(token: String) {
        accessToken = token
    }

    var refreshToken: String = ""
}
