package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Configuration for a single ad format.
 *
 * @property enabled Whether this format is enabled
 * @property placementModeMapping Maps placement names to their mode values
 * @property placements Map of placement names to their ad unit lists
 */
@JsonClass(generateAdapter = true)
data class FormatConfig(
    val enabled: Boolean = true,
    @Json(name = "placement_mode_mapping")
    val placementModeMapping: Map<String, Int> = emptyMap(),
    val placements: Map<String, List<UnitDef>> = emptyMap()
)
