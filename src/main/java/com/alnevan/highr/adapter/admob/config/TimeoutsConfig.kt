/*
 * Holds two optional millisecond timeouts; an absent key and an explicit JSON null both yield
 * null.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeoutsConfig(
    @Json(name = "candidate_ms") val candidateMs: Long? = null,
    @Json(name = "global_ms") val globalMs: Long? = null,
)
