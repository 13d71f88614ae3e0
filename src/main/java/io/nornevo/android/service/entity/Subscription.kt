/*
 * Holds a subscription's status, trial flag, and start and end; since java.util.Date is mutable,
 * copy() shares the same Date objects.
 */
package io.nornevo.android.service.entity

import java.util.Date

data class Subscription(val status: String, val isTrial: Boolean, val start: Date, val end: Date)
