/*
 * @JvmOverloads lets Java callers omit autoReconnect, which then defaults to false.
 */
package io.nornevo.android.service

data class EscsServiceConfig @JvmOverloads constructor(
    val baseUrl: String,
    val publicKey: String,
    val playerBaseUrl: String,
    val autoReconnect: Boolean = false
)
