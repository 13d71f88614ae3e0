/*
 * Wraps a RoundProgressResponseBody under roundResult, the same property name that RoundProgress
 * uses for its result.
 */
package io.nornevo.android.service.entity

data class RoundProgressResponse(val roundResult: RoundProgressResponseBody)
