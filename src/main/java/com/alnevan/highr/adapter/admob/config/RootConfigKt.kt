/*
 * Gives the ironsource app key from the global network settings, or null when absent or blank.
 */
package com.alnevan.highr.adapter.admob.config

fun RootConfig.ironsourceAppKeyOrNull(): String? =
  global.networks.ironsource
    ?.appKey
    ?.takeIf { it.isNotBlank() }
