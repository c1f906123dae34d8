/*
 * Serves AdMob mediation banner requests by running a waterfall of AdMob and LevelPlay
 * (ironSource) banner candidates taken from a remote config. loadBannerAd gets the config from the
 * cache or a remote fetch, checks that the banner format is enabled, and resolves the server
 * parameter to a placement. It then asks HighRCoreAdapter for the candidate list, warms up
 * LevelPlay if any candidate needs it, and hands the list to runWaterfallSequential under a global
 * time cap. That method tries each candidate with its own timeout through the two suspend loaders
 * and reports the first loaded View to AdMob. It then rewires the view's listener so that clicks,
 * impressions, opens and closes reach the MediationBannerAdCallback; if every step fails,
 * attemptShowOriginalAd is tried before onFailure is called.
 */
package com.alnevan.highr.adapter.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.alnevan.highr.adapter.admob.config.RootConfig
import com.alnevan.highr.adapter.admob.config.UnitDef
import com.alnevan.highr.adapter.admob.config.ironsourceAppKeyOrNull
import com.alnevan.highr.adapter.admob.utils.AdFormatType
import com.alnevan.highr.adapter.admob.utils.IronLpInit
import com.alnevan.highr.adapter.admob.utils.LoadResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * HighRBannerAdapter
 * Loads banner candidates in sequential order.
 */
class HighRBannerAdapter : Adapter() {

    private val TAG = "HighRBannerAdapter"
    /**
     * Per-candidate load limit; an AdMob candidate that has not loaded within it is recorded as
     * Fail("Timeout") and the waterfall moves on.
     */
    private val candidateTimeoutMs = 3000L                       // 3s per candidate
    /**
     * Upper bound on the LevelPlay warm-up wait, applied both as the outer withTimeoutOrNull and
     * as the wait passed to IronLpInit.
     */
    private val ironsourceInitWaitMs = 4500L
    /**
     * Floor for LevelPlay candidate timeouts: maxOf(3000, 6000) gives 6000 ms per ironSource
     * candidate.
     */
    private val ironsourceMinLoadTimeoutMs = 6000L
    /**
     * Cap on the whole waterfall, not including config fetch or LevelPlay warm-up. Example: two
     * AdMob timeouts (3 s each) plus one LevelPlay timeout (6 s) use the full 12 s, so a later
     * candidate is never tried.
     */
    private val globalTimeoutMs = 12_000L

    override fun getSDKVersionInfo(): VersionInfo = VersionInfo(23, 3, 0)
    override fun getVersionInfo(): VersionInfo = VersionInfo(0, 1, 0)

    /**
     * Reports success at once without any setup; LevelPlay is initialized lazily inside
     * loadBannerAd, and only when a candidate needs it.
     */
    override fun initialize(context: Context, callback: InitializationCompleteCallback, configs: MutableList<MediationConfiguration>) {
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(mediationConfig: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        val job = SupervisorJob()
        // Main.immediate keeps SDK view creation and callbacks on the main thread. The job is
        // cancelled on every exit path so that the scope does not outlive the request.
        val scope = CoroutineScope(Dispatchers.Main.immediate + job)
        val ctx = mediationConfig.context
        val requestedSize = mediationConfig.adSize
        scope.launch {
            // The cached config is used when present; otherwise the coroutine suspends until the
            // fetch callback fires, and the isActive check ignores a callback that arrives after
            // cancellation. A null result from either source falls into the run branch below.
            val rootConfig: RootConfig = (AdapterFirebase.getCachedConfig() ?: suspendCancellableCoroutine { cont ->
                AdapterFirebase.getRemoteConfig(ctx, timeoutMs = 1500L) { cfg ->
                    if (cont.isActive) cont.resume(cfg)
                }
            }) ?: run {
                attemptShowOriginalAd(mediationConfig, callback).let { showed ->
                    if (!showed) callback.onFailure(AdError(0, "No config", "HighR"))
                }
                job.cancel()
                return@launch
            }
            // Banner traffic is stopped here when the config disables the format, before any
            // parameter parsing or network work.
            if (!com.alnevan.highr.adapter.admob.HighRCoreAdapter.isEnabled(rootConfig, AdFormatType.BANNER)) {
                attemptShowOriginalAd(mediationConfig, callback).let { showed ->
                    if (!showed) callback.onFailure(AdError(0, "Format disabled", "HighR"))
                }
                job.cancel()
                return@launch
            }
            // Resolves the placement key. For example, {"placement":"home"} gives "home", " home "
            // gives "home", and a JSON object with no placement falls back to the whole trimmed
            // JSON text.
            val parameter = (mediationConfig.serverParameters.getString("parameter") ?: "").let { paramAny: String ->
                var trimmed = paramAny.trim()
                var extracted = ""
                try {
                    // Only text containing a brace is parsed as JSON, so plain placement names
                    // skip the parser.
                    if (trimmed.contains("{")) {
                        val json = org.json.JSONObject(trimmed)
                        if (json.has("placement")) extracted = json.optString("placement", "")
                    }
                } catch (_: Throwable) {
                    // Unparseable JSON: fall back to the raw parameter
                    trimmed = paramAny
                }
                if (extracted.isNotBlank()) extracted else trimmed
            }
            val candidates = com.alnevan.highr.adapter.admob.HighRCoreAdapter.getUnitDefs(rootConfig, AdFormatType.BANNER, parameter)
            // An empty list ends the request here with the same fallback-then-failure path used
            // when there is no config.
            if (candidates.isEmpty()) {
                Log.d(TAG, "No candidates:")
                val showed = attemptShowOriginalAd(mediationConfig, callback)
                if (!showed) callback.onFailure(AdError(0, "No candidates", "HighR"))
                job.cancel()
                return@launch
            }
            // LevelPlay is warmed up only when some candidate is ironSource, the context is an
            // Activity and the config has a non-blank app key. Its result is ignored: a failed or
            // timed-out init surfaces later as a "LevelPlay not initialized" candidate failure.
            if (candidates.any { it.type == com.alnevan.highr.adapter.admob.config.NetworkType.IRONSOURCE }) {
                val actAny = ctx as? android.app.Activity
                if (actAny != null) {
                    val appKey = rootConfig.ironsourceAppKeyOrNull()
                    if (!appKey.isNullOrBlank()) {
                        kotlinx.coroutines.withTimeoutOrNull(ironsourceInitWaitMs) {
                            IronLpInit.ensureInitialized(actAny, appKey, ironsourceInitWaitMs)
                        }
                    }
                }
            }
            // A non-positive global timeout would run the waterfall uncapped; with 12000 the
            // capped branch is always taken, and a null result means the cap expired.
            val sequentialResult = if (globalTimeoutMs <= 0L) {
                runWaterfallSequential(ctx, candidates, rootConfig, callback, requestedSize)
            } else {
                kotlinx.coroutines.withTimeoutOrNull(globalTimeoutMs) {
                    runWaterfallSequential(ctx, candidates, rootConfig, callback, requestedSize)
                }
            }
            // Covers both false (every candidate failed) and null (global timeout), and the
            // failure message tells the two apart.
            if (sequentialResult != true) {
                Log.d(TAG, "No candidate loaded -> Attempting Original ...")
                val showed = attemptShowOriginalAd(mediationConfig, callback)
                if (!showed) callback.onFailure(AdError(0, if (sequentialResult == null) "Waterfall timed out" else "All candidates failed", "HighR"))
            }
            job.cancel()
        }
    }

    private fun attemptShowOriginalAd(mediationConfig: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>): Boolean = false

    private suspend fun runWaterfallSequential(ctx: Context, candidates: List<UnitDef>, rootConfig: RootConfig, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>, requestedSize: AdSize): Boolean {
        for (def in candidates) {
            Log.d(TAG, "Trying candidate -> type=${def.type}, unit=")
            // Each candidate starts from the default limit; only ironSource candidates get the
            // longer floor.
            var apaterSpecificTimeOut = candidateTimeoutMs
            if (def.type == com.alnevan.highr.adapter.admob.config.NetworkType.IRONSOURCE) {
                apaterSpecificTimeOut =
                    maxOf(candidateTimeoutMs, ironsourceMinLoadTimeoutMs)
            }

            // withTimeout throws TimeoutCancellationException, which is turned into a Fail so that
            // one slow network does not abort the loop. The cancellation also triggers the
            // loader's invokeOnCancellation, which destroys the partly loaded view.
            val loadResult = try {
                kotlinx.coroutines.withTimeout(apaterSpecificTimeOut) {
                    when (def.type) {
                        // A null AdMob unit id is passed as an empty string, while LevelPlay
                        // receives the nullable id and rejects a blank one itself.
                        com.alnevan.highr.adapter.admob.config.NetworkType.ADMOB -> loadAdmobBannerSuspend(ctx, def.unit ?: "", requestedSize)
                        com.alnevan.highr.adapter.admob.config.NetworkType.IRONSOURCE -> loadIronSourceBannerLevelPlaySuspend(ctx, def.unit, rootConfig)
                    }
                }
            } catch (_: kotlinx.coroutines.TimeoutCancellationException) {
                LoadResult.Fail("Timeout")
            } catch (t: Throwable) {
                LoadResult.Fail(t.message ?: "unknown")
            }
            when (loadResult) {
                is LoadResult.Success -> {
                    // A Success whose payload is not a View is logged and skipped, and the loop
                    // continues with the next candidate.
                    val view = loadResult.payload as? View
                    if (view != null) {
                        // onSuccess hands the loaded view to AdMob and returns the callback
                        // through which later ad events must be reported.
                        val mediationBannerAdCallback = callback.onSuccess(object : MediationBannerAd {
                            override fun getView(): View = view
                        })
                        when (view) {
                            is AdView -> {
                                // Replaces the listener set during loading, so from now on events
                                // go only to the mediation callback; each forward is wrapped so
                                // that an exception cannot escape into the AdMob SDK.
                                view.adListener = object : AdListener() {
                                    override fun onAdClicked() {
                                        try {
                                            mediationBannerAdCallback.reportAdClicked()
                                        } catch (_: Throwable) {
                                        }
                                    }

                                    override fun onAdImpression() {
                                        try {
                                            mediationBannerAdCallback.reportAdImpression()
                                        } catch (_: Throwable) {
                                        }
                                    }

                                    override fun onAdOpened() {
                                        try {
                                            mediationBannerAdCallback.onAdOpened()
                                        } catch (_: Throwable) {
                                        }
                                    }

                                    override fun onAdClosed() {
                                        try {
                                            mediationBannerAdCallback.onAdClosed()
                                        } catch (_: Throwable) {
                                        }
                                    }
                                }
                            }

                            is LevelPlayBannerAdView -> {
                                // Replaces the loader's listener. Load events are left empty
                                // because loading is already settled; leaving the app and
                                // expanding both map to onAdOpened, and collapsing maps to
                                // onAdClosed.
                                view.setBannerListener(object : LevelPlayBannerAdViewListener {
                                    override fun onAdLoaded(info: LevelPlayAdInfo) {
                                    }

                                    override fun onAdLoadFailed(error: LevelPlayAdError) {
                                    }

                                    override fun onAdClicked(info: LevelPlayAdInfo) {
                                        try {
                                            mediationBannerAdCallback.reportAdClicked()
                                        } catch (_: Throwable) {
                                        }
                                    }

                                    override fun onAdLeftApplication(info: LevelPlayAdInfo) {
                                        try {
                                            mediationBannerAdCallback.onAdOpened()
                                        } catch (_: Throwable) {
                                        }
                                    }

                                    override fun onAdExpanded(info: LevelPlayAdInfo) {
                                        try {
                                            mediationBannerAdCallback.onAdOpened()
                                        } catch (_: Throwable) {
                                        }
                                    }

                                    override fun onAdCollapsed(info: LevelPlayAdInfo) {
                                        try {
                                            mediationBannerAdCallback.onAdClosed()
                                        } catch (_: Throwable) {
                                        }
                                    }
                                })
                            }

                            else -> Log.d(TAG, "Unknown banner view type=${view::class.java.simpleName}; no extra callbacks wired")
                        }
                        // The first View that loads wins, and no later candidate is attempted.
                        return true
                    } else {
                        Log.d(TAG, "Success but payload not a View -> subclass ")
                    }
                }

                is LoadResult.Fail -> {
                    Log.d(TAG, "Candidate fail -> ${loadResult.reason}")
                }
            }
        }
        // Reached when no candidate loaded, including when the list held only failures or non-View
        // payloads.
        return false
    }

    /**
     * Bridges the AdMob AdView listener to a suspend result that resumes at most once; the
     * isActive checks drop events arriving after a timeout has already cancelled the wait.
     */
    private suspend fun loadAdmobBannerSuspend(ctx: Context, unit: String, requestedSize: AdSize): LoadResult = suspendCancellableCoroutine { cont ->
        try {
            val adView = AdView(ctx)
            adView.adUnitId = unit
            adView.setAdSize(requestedSize)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    if (cont.isActive) cont.resume(LoadResult.Success(adView))
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A failed view is destroyed before resuming, so only a loaded AdView is ever
                    // returned.
                    adView.destroy()
                    if (cont.isActive) cont.resume(
                        LoadResult.Fail("AdMob load failed: Error Code: ${error.code}, message: ${error.message}")
                    )
                }
            }
            val req = AdRequest.Builder().build()
            adView.loadAd(req)
            // Destroys the AdView if the caller's timeout cancels the wait, so an abandoned
            // request does not keep a live view.
            cont.invokeOnCancellation {
                try {
                    adView.destroy()
                } catch (_: Throwable) {
                }
            }
        } catch (ex: Throwable) {
            // Catches a synchronous throw from view creation or loadAd and reports it as a Fail
            // instead of crashing the waterfall.
            if (cont.isActive) cont.resume(LoadResult.Fail("AdMob exception: ${ex.message}"))
        }
    }

    /**
     * Runs on Main because LevelPlayBannerAdView is created and loaded there. Three preconditions
     * (an Activity context, a non-blank unit id and an initialized SDK) each return a Fail before
     * any view is created.
     */
    private suspend fun loadIronSourceBannerLevelPlaySuspend(ctx: Context, unit: String?, rootConfig: RootConfig): LoadResult = withContext(Dispatchers.Main) {
        val act = ctx as? Activity ?: return@withContext LoadResult.Fail("LevelPlay requires Activity context")
        val id = unit?.takeIf { it.isNotBlank() } ?: return@withContext LoadResult.Fail("Missing LevelPlay ad unit id")
        if (!IronLpInit.isInitialized()) return@withContext LoadResult.Fail("LevelPlay not initialized")
        suspendCancellableCoroutine<LoadResult> { cont ->
            try {
                val adView = LevelPlayBannerAdView(act, id)
                adView.setBannerListener(object : LevelPlayBannerAdViewListener {
                    override fun onAdLoaded(info: LevelPlayAdInfo) {
                        if (cont.isActive) cont.resume(LoadResult.Success(adView))
                    }

                    // Destroys the failed view and passes the LevelPlay error code and message in
                    // the Fail reason.
                    override fun onAdLoadFailed(error: LevelPlayAdError) {
                        adView.destroy()
                        val reason = "code=${error.errorCode}, message=${error.errorMessage}"
                        if (cont.isActive) cont.resume(LoadResult.Fail("LevelPlay load failed: $reason"))
                    }

                    // These events are not needed while loading; runWaterfallSequential installs a
                    // listener that forwards them after success.
                    override fun onAdClicked(info: LevelPlayAdInfo) {}
                    override fun onAdLeftApplication(info: LevelPlayAdInfo) {}
                    override fun onAdExpanded(info: LevelPlayAdInfo) {}
                    override fun onAdCollapsed(info: LevelPlayAdInfo) {}
                })
                // A throw from loadAd is turned into a Fail here, so the cancellation handler
                // below is still registered for views that did not throw.
                try {
                    adView.loadAd()
                } catch (t: Throwable) {
                    if (cont.isActive) cont.resume(LoadResult.Fail("LevelPlay loadAd invocation failed: ${t.message}"))
                }
                // On timeout the listener is cleared before destroy so that a late load or failure
                // event cannot touch the destroyed view.
                cont.invokeOnCancellation {
                    try {
                        adView.setBannerListener(null)
                        adView.destroy()
                    } catch (_: Throwable) {
                    }
                }
            } catch (ex: Throwable) {
                if (cont.isActive) cont.resume(LoadResult.Fail("LevelPlay exception: ${ex.message}"))
            }
        }
    }

}
