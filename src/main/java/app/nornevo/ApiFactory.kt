/*
 * Builds a Retrofit implementation of EscsApi for the given base URL, with lenient Gson for
 * bodies. Each request passes the logging interceptor, then AuthHeaderInterceptor for the bearer
 * header, and TokenAuthenticator is what OkHttp consults on an authentication challenge. Both auth
 * pieces read ApiConfig.tokenRepository.
 */
package app.nornevo

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiFactory : Function1<String, EscsApi> {
    override fun invoke(baseUrl: String): EscsApi {
        val gson = GsonBuilder().setLenient().create()
        val okHttpClientBuilder = OkHttpClient.Builder()
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.NONE
        okHttpClientBuilder
            .addInterceptor(logger)
            .addInterceptor(
                AuthHeaderInterceptor(ApiConfig.tokenRepository)
            ).authenticator(TokenAuthenticator(ApiConfig.tokenRepository))

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClientBuilder.build())
            .build()
        return retrofit.create(EscsApi::class.java)
    }

    companion object {
        /**
         * Shared instance, but each invoke still builds a new Gson, OkHttp client and Retrofit.
         */
        val instance = ApiFactory()
    }
}
