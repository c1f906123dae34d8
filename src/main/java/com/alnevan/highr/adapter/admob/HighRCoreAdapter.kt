package com.alnevan.highr.adapter.admob

import com.alnevan.highr.adapter.admob.config.FormatConfig
import com.alnevan.highr.adapter.admob.config.NetworkType
import com.alnevan.highr.adapter.admob.config.RootConfig
import com.alnevan.highr.adapter.admob.config.UnitDef
import com.alnevan.highr.adapter.admob.utils.AdFormatType

/**
 * Core adapter for retrieving ad unit IDs from configuration
 * Singleton object with no state - all data comes from parameters
 */
object HighRCoreAdapter {
    private const val TAG = "HighRCoreAdapter"

    /**
     * Gets the primary AdMob unit ID for a given format and placement
     * Returns first ADMOB unit or null if none available
     */
    fun getPrimaryAdmobUnit(
        config: RootConfig?,
        format: AdFormatType,
        placement: String?
    ): String? {
        val units = getUnitDefs(config, format, placement)
        // ironSource entries and AdMob entries with blank units are skipped. The result is null
        // when no usable AdMob unit remains.
        return units.firstOrNull { it.type == NetworkType.ADMOB && !it.unit.isNullOrBlank() }?.unit
    }

    /**
     * Gets all unit definitions for a given format and placement
     */
    fun getUnitDefs(
        config: RootConfig?,
        format: AdFormatType,
        placement: String?
    ): List<UnitDef> {
        if (config == null) return emptyList()

        return try {
            val formatConfig = when (format) {
                AdFormatType.NATIVE_ADVANCED -> config.nativeAdvanced
                AdFormatType.INTERSTITIAL -> config.interstitial
                AdFormatType.REWARDED -> config.rewarded
                AdFormatType.BANNER -> config.banner
            }

            if (!formatConfig.enabled) {
                return emptyList()
            }

            // With no placement given, units from all placements are merged in the map's iteration
            // order.
            if (placement.isNullOrBlank()) {
                // placement is null or blank, so return the units of all placements combined
                formatConfig.placements.values.flatten()
            } else {
                formatConfig.placements[placement] ?: emptyList()
            }
        } catch (t: Throwable) {
            // Any failure reads as "no units", the same as a disabled format.
            emptyList()
        }
    }

    /**
     * Checks if a format is enabled in configuration
     */
    fun isEnabled(
        config: RootConfig?,
        format: AdFormatType
    ): Boolean {
        // A missing config counts as enabled, though getUnitDefs returns nothing for it. Callers
        // may see "enabled" with no units.
        if (config == null) return true // default fallback

        return try {
            val formatConfig = when (format) {
                AdFormatType.NATIVE_ADVANCED -> config.nativeAdvanced
                AdFormatType.INTERSTITIAL -> config.interstitial
                AdFormatType.REWARDED -> config.rewarded
                AdFormatType.BANNER -> config.banner
            }
            formatConfig.enabled
        } catch (t: Throwable) {
            true // default allow
        }
    }
}
