/*
 * Pairs a NetworkType with a unit string that may be null; type itself cannot be null.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnitDef(
    val type: NetworkType,
    val unit: String?,
)
