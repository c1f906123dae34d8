/*
 * Holds one placement's network settings read from JSON; the annotation asks Moshi code generation
 * for an adapter, and refreshInterval may be left out.
 */
package com.alnevan.highr.adapter.admob.core

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HighRConfig(
    // Network identifier
    @Json(name = "network") val network: String,
    // Placement key
    @Json(name = "placement_id") val placementId: String,
    // Optional refresh interval
    @Json(name = "refresh_interval") val refreshInterval: Int? = null,
)
