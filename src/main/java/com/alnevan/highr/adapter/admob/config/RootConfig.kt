/*
 * Describes the root configuration: schema version, version, global settings and one FormatConfig
 * each for native advanced, interstitial, rewarded and banner.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so a JSON object that leaves any of them out still builds an
 * instance.
 */
@JsonClass(generateAdapter = true)
data class RootConfig(
    @Json(name = "schema_version") val schemaVersion: Int = 1,
    val version: Int = 1,
    val global: GlobalConfig = GlobalConfig(),
    @Json(name = "native_advanced") val nativeAdvanced: FormatConfig = FormatConfig(),
    val interstitial: FormatConfig = FormatConfig(),
    val rewarded: FormatConfig = FormatConfig(),
    val banner: FormatConfig = FormatConfig(),
)
