/*
 * The four outcomes passed as the first argument of the initialize callback.
 */
package io.nornevo.android.service

enum class EscsInitResult { SUCCESS, FAILURE, NOT_INITIALIZED, NETWORK_ERROR }
