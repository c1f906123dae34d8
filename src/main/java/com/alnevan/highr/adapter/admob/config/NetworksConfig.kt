package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.JsonClass

/**
 * Network-level SDK configuration
 */
@JsonClass(generateAdapter = true)
data class NetworksConfig(
    val ironsource: IronSourceConfig? = null
)
