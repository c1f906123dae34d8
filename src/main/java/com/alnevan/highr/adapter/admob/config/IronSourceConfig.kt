package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * IronSource SDK configuration.
 */
@JsonClass(generateAdapter = true)
data class IronSourceConfig(
    @Json(name = "app_key")
    val appKey: String? = null
)
