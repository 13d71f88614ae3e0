/*
 * Process-wide mutable API settings; baseUrl starts empty until something assigns it.
 */
package app.nornevo

object ApiConfig {
    var baseUrl = ""
    var tokenRepository: AccessTokenRepository = AccessTokenRepository()
}
