/*
 * Adds an Authorization Bearer header to each request when the repository returns a non-empty
 * token. Requests to the token refresh path go out unchanged.
 */
package app.nornevo

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor(
    private val accessTokenRepository: AccessTokenRepository
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request, so a token set later applies from the next call on.
        val accessToken = accessTokenRepository.getAccessToken()

        // The refresh call carries no bearer header
        return chain.request().url.let { url ->
            chain.proceed(
                if (accessToken != "" && url.encodedPath != "/players/authorize/refresh") {
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer $accessToken")
                        .build()
                } else {
                    chain.request()
                }
            )
        }
    }
}
