/*
 * Each constant is read and written as its lowercase @Json name.
 */
package com.alnevan.highr.adapter.admob.config

import com.squareup.moshi.Json

/**
 * Supported ad networks.
 */
enum class NetworkType {
    @Json(name = "admob")
    ADMOB,
    @Json(name = "ironsource")
    IRONSOURCE
}
