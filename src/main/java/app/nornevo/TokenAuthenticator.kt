/*
 * OkHttp authenticator that retries a rejected request with a fresh bearer token. Only requests
 * that already carry a Bearer header are retried. Inside a lock on this instance, it either reuses
 * a token that another thread has already stored or refreshes it with the stored refresh token,
 * saving the new pair in the repository and in EscsService storage.
 */
package app.nornevo

import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.RefreshToken
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import kotlin.sequences.generateSequence

class TokenAuthenticator(private val accessTokenRepository: AccessTokenRepository) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val oldAccessToken = accessTokenRepository.getAccessToken()

        // Get the request from the original call.
        val myRequest = response.request

        val authHeader = myRequest.header("Authorization")
        val requestHasAuthHeader = (authHeader != null && authHeader.startsWith("Bearer"))

        // Returning null tells OkHttp to give up and deliver the failed response as is.
        if (!requestHasAuthHeader) {
            return null
        }

        synchronized(this) {
            val newAccessToken = accessTokenRepository.getAccessToken()

            // If the token read before the lock still matches, no other thread has refreshed it
            // meanwhile; otherwise the newer token is reused without a refresh call.
            if (oldAccessToken == newAccessToken) {
                val newTokenResult = refreshAccessToken()

                if (newTokenResult != null) {
                    return response.request
                        .newBuilder()
                        .header("Authorization", "Bearer $newTokenResult")
                        .build()
                }

                return null
            }

            return response.request
                .newBuilder()
                .header("Authorization", "Bearer $newAccessToken")
                .build()
        }
    }

    private fun refreshAccessToken(): String? {
        // We need to have a token in order to refresh it.
        val storedRefreshToken = if (accessTokenRepository.refreshToken != "") {
            accessTokenRepository.refreshToken
        } else {
            // Falls back to EscsService storage when the in-memory refresh token is empty, and
            // caches what it reads.
            EscsService.getItem("ESCS.plugin.storage.${EscsService.config.publicKey}.refresh").also { accessTokenRepository.refreshToken = it }
        }

        val refreshToken = RefreshToken(storedRefreshToken)

        if (refreshToken.refreshToken == "") {
            return null
        }

        // run the refresh call with Sequence, at most five times, until it yields a jwt
        val refreshCall = RefreshTokenCall(refreshToken)
        // The sequence is lazy, so find stops calling at the first non-empty jwt; RefreshTokenCall
        // never returns null, so only take(5) ends the sequence.
        generateSequence(refreshCall).take(5).find { it.jwt != "" }?.also {
            //we have a new access token
            it.jwt.also { jwt ->
                accessTokenRepository.setAccessToken(jwt)
                EscsService.setItem("ESCS.plugin.storage.${EscsService.config.publicKey}.jwt", jwt)
            }

            it.refresh.also { refresh ->
                accessTokenRepository.refreshToken = refresh
                EscsService.setItem("ESCS.plugin.storage.${EscsService.config.publicKey}.refresh", refresh)
            }

            return it.jwt
        }

        return null
    }
}
