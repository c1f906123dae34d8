package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonClass

/**
 * Global configuration container.
 */
@JsonClass(generateAdapter = true)
data class GlobalConfig(
    val networks: NetworksConfig = NetworksConfig()
)
