/*
 * Announcement flag and list; the list is nullable, so it can be absent.
 */
package io.nornevo.android.service.entity

data class EscsMetadata(val SHOW_ANNOUNCEMENT: Boolean, val ANNOUNCEMENT: List<Announcement>?)
