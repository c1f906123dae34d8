/*
 * Lists the supported ad formats, each paired with a lowercase string key.
 */
package com.alnevan.highr.adapter.admob.utils

enum class AdFormatType(val key: String) {
    INTERSTITIAL("interstitial"),
    BANNER("banner"),
    REWARDED("rewarded"),
    NATIVE_ADVANCED("native_advanced")
}
