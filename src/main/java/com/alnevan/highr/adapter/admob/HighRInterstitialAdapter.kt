/*
 * Bridges an AdMob mediation interstitial request to a list of candidate ad units drawn from
 * remote config, trying AdMob and LevelPlay sources one at a time. loadInterstitialAd runs on the
 * main dispatcher. It gets a RootConfig, checks that the format is enabled, resolves a placement
 * from the server parameter and asks HighRCoreAdapter for ordered UnitDefs. It may initialize
 * LevelPlay, then hands off to runWaterfallSequential under a global timeout, and each candidate
 * load is bounded by its own timeout. The first success is wrapped in a MediationInterstitialAd
 * and passed to callback.onSuccess, and the callback it returns then receives the network's show,
 * click, impression and close events.
 */
package com.alnevan.highr.adapter.admob

import android.app.Activity
import android.content.Context
import com.alnevan.highr.adapter.admob.config.NetworkType
import com.alnevan.highr.adapter.admob.config.RootConfig
import com.alnevan.highr.adapter.admob.config.UnitDef
import com.alnevan.highr.adapter.admob.config.ironsourceAppKeyOrNull
import com.alnevan.highr.adapter.admob.utils.AdFormatType
import com.alnevan.highr.adapter.admob.utils.IronLpInit
import com.alnevan.highr.adapter.admob.utils.LoadResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Mediation Adapter for INTERSTITIAL ads.
 * 
 * This adapter intercepts standard AdMob loadAd() calls for Interstitials
 * made by the host app, and injects the HighR Waterfall logic:
 * 1. Fetches Remote Config for waterfall setup.
 * 2. Waterfalls through sources (AdMob, LevelPlay).
 * 3. Returns the winner to the host app via the standard AdMob mediation callback.
 */
class HighRInterstitialAdapter : Adapter() {

    internal val TAG = "HighRInterstitialAdapter"

    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(23, 3, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(0, 1, 0)
    }

    /**
     * Reports success at once and ignores configs, so no per-network setup happens here; LevelPlay
     * setup is done inside each load request instead.
     */
    override fun initialize(context: Context, callback: InitializationCompleteCallback, configs: List<MediationConfiguration>) {
        callback.onInitializationSucceeded()
    }

    /**
     * Per-candidate cap on one load. LevelPlay candidates get the larger of this and
     * ironsourceMinLoadTimeoutMs, so with these values a LevelPlay load gets 6000 ms and an AdMob
     * load gets 3000 ms.
     */
    private val candidateTimeoutMs = 3000L
    private val ironsourceMinLoadTimeoutMs = 6000L
    /**
     * Used both as the outer withTimeoutOrNull bound and as the wait passed into
     * IronLpInit.ensureInitialized.
     */
    internal val ironsourceInitWaitMs = 4500L
    /**
     * Bounds the whole waterfall, and a value of zero or less turns the outer timeout off. With
     * 12000 ms, two AdMob candidates (3000 each) plus one LevelPlay candidate (6000) can use up
     * the full budget, so later candidates in a longer list may never run.
     */
    internal val globalTimeoutMs = 12000L

    override fun loadInterstitialAd(config: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {
        // Each request gets a fresh SupervisorJob, so this load's coroutine can be cancelled on
        // its own; each return path below calls job.cancel() once a result has been delivered.
        val job = kotlinx.coroutines.SupervisorJob()
        // Main.immediate runs the body right away when the caller is already on the main thread,
        // which keeps the AdMob load and the mediation callbacks on the main thread.
        CoroutineScope(Dispatchers.Main.immediate + job).launch {
            val ctx = config.context
            
            // 1) Fetch Remote Config
            val rootConfig = AdapterFirebase.getCachedConfig() ?: run {
                // On a cache miss this suspends until AdapterFirebase calls back. The isActive
                // check ignores a callback that arrives after the coroutine is no longer active,
                // and a null result leads to the failure path below.
                suspendCancellableCoroutine<RootConfig?> { cont ->
                    AdapterFirebase.getRemoteConfig(ctx, 1500L) { cfg -> if (cont.isActive) cont.resume(cfg) }
                }
            }

            // Each fallback path first calls attemptShowOriginalAd. As shown it returns false, so
            // each of these paths ends in callback.onFailure with code 0 and domain HighR.
            if (rootConfig == null) {

                if (!attemptShowOriginalAd(config, callback)) callback.onFailure(AdError(0, "No config", "HighR"))
                job.cancel(); return@launch
            }

            // HighRCoreAdapter decides this per format; a disabled interstitial format skips the
            // waterfall entirely.
            if (!HighRCoreAdapter.isEnabled(rootConfig, AdFormatType.INTERSTITIAL)) {

                if (!attemptShowOriginalAd(config, callback)) callback.onFailure(AdError(0, "Format disabled", "HighR"))
                job.cancel(); return@launch
            }


            
            // The server parameter is either a plain placement or a JSON object with a "placement" field
            var placement = config.serverParameters.getString("parameter") ?: ""
            
            // A JSON parse error is swallowed, and placement then keeps the raw, untrimmed string.
            // For example, {"placement":"home"} gives home, {"other":1} has no placement so the
            // whole trimmed JSON text is used, and a plain "home " becomes home.
            try {
                val trimmed = placement.trim()

                if (trimmed.contains("{")) {
                    val obj = JSONObject(trimmed)
                    placement = if (obj.has("placement")) obj.optString("placement", "") else ""

                    if (placement.isBlank()) placement = trimmed
                } else {
                    placement = trimmed
                }
            } catch (e: Throwable) {

            }

            // The order of this list is the waterfall order, since runWaterfallSequential tries
            // candidates strictly from front to back.
            val candidates = HighRCoreAdapter.getUnitDefs(rootConfig, AdFormatType.INTERSTITIAL, placement)

            if (candidates.isEmpty()) {

                if (!attemptShowOriginalAd(config, callback)) callback.onFailure(AdError(0, "No candidates", "HighR"))
                job.cancel(); return@launch
            }

            // Initialize LevelPlay up front when any candidate needs it
            for (unit in candidates) {
                // Only the first LevelPlay candidate triggers init. The break ends the scan even
                // when ctx is not an Activity or the app key is blank, so init is attempted at
                // most once per load.
                if (unit.type == NetworkType.IRONSOURCE) {
                    val act = ctx as? android.app.Activity
                    if (act != null) {
                        val appKey = rootConfig.ironsourceAppKeyOrNull()
                        if (!appKey.isNullOrBlank()) {

                            // The result of the wait is ignored. If init has not finished in time,
                            // the LevelPlay loader later fails fast on IronLpInit.isInitialized()
                            // and the waterfall moves on.
                            withTimeoutOrNull(ironsourceInitWaitMs) {
                                IronLpInit.ensureInitialized(act, appKey, ironsourceInitWaitMs)
                            }
                        }
                    }
                    break
                }
            }

            // didLoad is true when a candidate won, false when all candidates failed, and null
            // only when the global timeout fired; the failure message below tells the last two
            // apart.
            val didLoad = if (globalTimeoutMs <= 0) runWaterfallSequential(ctx, rootConfig, candidates, config, callback) 
                          else withTimeoutOrNull(globalTimeoutMs) { runWaterfallSequential(ctx, rootConfig, candidates, config, callback) }

            if (didLoad != true) {

                if (!attemptShowOriginalAd(config, callback)) callback.onFailure(AdError(0, if (didLoad == null) "Waterfall timed out" else "All candidates failed", "HighR"))
            }
            job.cancel()
        }
    }

    internal fun attemptShowOriginalAd(config: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>): Boolean {

        return false
    }

    /**
     * Returns true as soon as one candidate has loaded and been handed to callback.onSuccess, and
     * false once every candidate has failed or timed out. Individual candidate failures are not
     * reported; the caller only sees the final boolean.
     */
    internal suspend fun runWaterfallSequential(
        ctx: Context,
        rootConfig: RootConfig,
        candidates: List<UnitDef>,
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ): Boolean {
        for (unit in candidates) {
             val timeout = if (unit.type == NetworkType.IRONSOURCE) maxOf(candidateTimeoutMs, ironsourceMinLoadTimeoutMs) else candidateTimeoutMs
             
             // Both a timeout and a thrown error become LoadResult.Fail, so a slow or failing
             // candidate just moves the loop on. TimeoutCancellationException is caught first
             // because it is a subclass of Throwable.
             val result = try {
                 withTimeout(timeout) {
                     when (unit.type) {
                         // A null AdMob unit id is passed on as an empty string, whereas the
                         // LevelPlay loader checks for a blank id itself.
                         NetworkType.ADMOB -> loadAdmobInterstitialSuspend(ctx, unit.unit ?: "")
                         NetworkType.IRONSOURCE -> loadIronSourceInterstitialLevelPlaySuspend(ctx, unit.unit, rootConfig)
                     }
                 }
             } catch (e: TimeoutCancellationException) {
                 LoadResult.Fail("Timeout")
             } catch (e: Throwable) {
                 LoadResult.Fail(e.message ?: "unknown")
             }

             if (result is LoadResult.Success) {
                 val adPayload = result.payload
                 // This is lateinit because the ad object has to exist before callback.onSuccess
                 // can return the callback. showAd and the listeners only read it after the
                 // assignment below.
                 lateinit var mediationCallback: MediationInterstitialAdCallback
                 val mediationAd = object : MediationInterstitialAd {
                     override fun showAd(context: Context) {
                         when (adPayload) {
                             is InterstitialAd -> {
                                 // The context given to showAd is preferred, with the load context
                                 // as fallback. If neither is an Activity, nothing is shown and the
                                 // show failure is reported.
                                 val act = context as? Activity ?: ctx as? Activity ?: return showFailed("Activity context required")
                                 adPayload.show(act)
                             }
                             is LevelPlayInterstitialAd -> {
                                 val act = context as? Activity ?: ctx as? Activity ?: return showFailed("Activity context required")
                                 try {
                                     // Exceptions thrown by the LevelPlay show call are turned
                                     // into onAdFailedToShow; the AdMob branch above has no such
                                     // guard.
                                     adPayload.showAd(act)
                                 } catch (e: Throwable) {
                                     showFailed(e.message ?: "LevelPlay show failed")
                                 }
                             }
                         }
                     }

                     // This call and every forwarding call below are wrapped in try/catch, so an
                     // exception thrown by the host's callback does not propagate back into the ad
                     // SDK's callback.
                     fun showFailed(message: String) {
                         try {
                             mediationCallback.onAdFailedToShow(AdError(0, message, "HighR"))
                         } catch (t: Throwable) {

                         }
                     }
                 }
                 // From this point the host app holds the ad. The network listeners are attached
                 // right after, so the events they forward can use the callback just returned.
                 mediationCallback = callback.onSuccess(mediationAd)

                 // Wire up callbacks
                 if (adPayload is InterstitialAd) {
                     // Maps AdMob full-screen events one to one onto the mediation callback, and
                     // passes AdMob show errors through unchanged.
                     adPayload.fullScreenContentCallback = object : FullScreenContentCallback() {
                         override fun onAdShowedFullScreenContent() {
                             try {
                                 mediationCallback.onAdOpened()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdDismissedFullScreenContent() {
                             try {
                                 mediationCallback.onAdClosed()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdImpression() {
                             try {
                                 mediationCallback.reportAdImpression()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdClicked() {
                             try {
                                 mediationCallback.reportAdClicked()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                             try {
                                 mediationCallback.onAdFailedToShow(adError)
                             } catch (t: Throwable) {

                             }
                         }
                     }
                 } else if (adPayload is LevelPlayInterstitialAd) {
                     // Replaces the listener set during loading. Load events are ignored now
                     // because the ad has already loaded, and a display is reported as both opened
                     // and an impression.
                     adPayload.setListener(object : LevelPlayInterstitialAdListener {
                         override fun onAdLoaded(info: LevelPlayAdInfo) {}
                         override fun onAdLoadFailed(error: LevelPlayAdError) {}
                         override fun onAdDisplayed(info: LevelPlayAdInfo) {
                             try {
                                 mediationCallback.onAdOpened()
                                 mediationCallback.reportAdImpression()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdDisplayFailed(error: LevelPlayAdError, info: LevelPlayAdInfo) {
                             try {
                                 // The LevelPlay error code is kept, and a null LevelPlay message
                                 // becomes "Display failed".
                                 mediationCallback.onAdFailedToShow(AdError(error.errorCode, error.errorMessage ?: "Display failed", "HighR"))
                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdClicked(info: LevelPlayAdInfo) {
                             try {
                                 mediationCallback.reportAdClicked()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdClosed(info: LevelPlayAdInfo) {
                             try {
                                 mediationCallback.onAdClosed()

                             } catch (t: Throwable) {

                             }
                         }
                         override fun onAdInfoChanged(info: LevelPlayAdInfo) {}
                     })
                 }
                 return true
             }

        }
        return false
    }

    /**
     * Wraps the callback-based InterstitialAd.load in a coroutine. A loaded ad resumes with
     * Success carrying the InterstitialAd, and a load error resumes with Fail including its code
     * and message. If the call itself throws, the exception is reported as Fail rather than
     * propagated, and after a timeout the isActive checks drop any late result.
     */
    internal suspend fun loadAdmobInterstitialSuspend(ctx: Context, unitId: String): LoadResult = suspendCancellableCoroutine { cont ->
        try {
            val request = AdRequest.Builder().build()
            InterstitialAd.load(ctx, unitId, request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) { if (cont.isActive) cont.resume(LoadResult.Success(ad)) }
                override fun onAdFailedToLoad(error: LoadAdError) { if (cont.isActive) cont.resume(LoadResult.Fail("AdMob interstitial load failed: code=${error.code}, message=${error.message}")) }
            })
            cont.invokeOnCancellation { }
        } catch (t: Throwable) { if (cont.isActive) cont.resume(LoadResult.Fail("AdMob interstitial exception: ${t.message}")) }
    }

    /**
     * Switches to Main, then returns Fail without loading when ctx is not an Activity, when the
     * unit id is null or blank, or when IronLpInit reports LevelPlay is not initialized. Only
     * after these checks does it create an ad and suspend on its listener.
     */
    internal suspend fun loadIronSourceInterstitialLevelPlaySuspend(ctx: Context, adUnitIdOrNull: String?, rootConfig: RootConfig): LoadResult {
        return withContext(Dispatchers.Main) {
            val activity = ctx as? Activity ?: return@withContext LoadResult.Fail("LevelPlay requires Activity context")
            val unitId = adUnitIdOrNull?.takeIf { it.isNotBlank() } ?: return@withContext LoadResult.Fail("Missing LevelPlay interstitial unit id")
            if (!IronLpInit.isInitialized()) return@withContext LoadResult.Fail("LevelPlay not initialized")

            suspendCancellableCoroutine<LoadResult> { cont ->
                try {
                    // A new ad object is created for each attempt. On success this same object
                    // becomes the payload that the waterfall later shows and attaches its own
                    // listener to.
                    val ad = LevelPlayInterstitialAd(unitId)
                    ad.setListener(object : LevelPlayInterstitialAdListener {
                        override fun onAdLoaded(info: LevelPlayAdInfo) { if (cont.isActive) cont.resume(LoadResult.Success(ad)) }
                        override fun onAdLoadFailed(error: LevelPlayAdError) { if (cont.isActive) cont.resume(LoadResult.Fail("LevelPlay interstitial load failed: code=${error.errorCode}, message=${error.errorMessage}")) }
                        override fun onAdDisplayed(info: LevelPlayAdInfo) {}
                        override fun onAdDisplayFailed(error: LevelPlayAdError, info: LevelPlayAdInfo) {}
                        override fun onAdClicked(info: LevelPlayAdInfo) {}
                        override fun onAdClosed(info: LevelPlayAdInfo) {}
                        override fun onAdInfoChanged(info: LevelPlayAdInfo) {}
                    })
                    ad.loadAd()
                    // On cancellation, for example when the per-candidate timeout fires, the
                    // listener is cleared so a late load result no longer reaches this coroutine.
                    cont.invokeOnCancellation { try { ad.setListener(null) } catch (_: Throwable) {} }
                } catch (t: Throwable) { if (cont.isActive) cont.resume(LoadResult.Fail("LevelPlay interstitial exception: ${t.message}")) }
            }
        }
    }
}
