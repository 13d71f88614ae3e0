/*
 * Groups product ids with two lists of key-value pairs, qualification and params.
 */
package io.nornevo.android.service.entity.configmodel

data class EscsConfigModelPropertiesPlayerGameUserMetadataValue(
    val productIds: List<String>,
    val qualification: List<PlayerParams>,
    val params: List<PlayerParams>
)
