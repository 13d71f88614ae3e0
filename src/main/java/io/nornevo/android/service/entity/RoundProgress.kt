/*
 * Wraps a RoundProgressResult under roundResult, and RoundProgressResponse uses the same property
 * name with a different body type.
 */
package io.nornevo.android.service.entity

data class RoundProgress(val roundResult: RoundProgressResult)
