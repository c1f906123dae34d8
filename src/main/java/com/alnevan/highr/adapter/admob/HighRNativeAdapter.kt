package com.alnevan.highr.adapter.admob

import android.content.Context
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * AdMob Mediation Adapter for HighR
 * Initialization reports success immediately
 */
class HighRNativeAdapter : Adapter() {
    private val TAG = "HighRNativeAdapter"

    /**
     * The configs are ignored, and success is reported without any network or SDK setup.
     */
    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configs: MutableList<MediationConfiguration>
    ) {
        // Nothing to set up here; HighR's Firebase app is initialized by AdapterFirebase
        callback.onInitializationSucceeded()
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // This is a fixed value reported to mediation, not read from a loaded SDK.
        return VersionInfo(23, 3, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(0, 1, 0)
    }
}
