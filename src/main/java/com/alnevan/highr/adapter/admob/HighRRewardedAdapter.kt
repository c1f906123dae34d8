/*
 * Serves Google Mobile Ads rewarded requests by loading from a remotely configured, ordered list
 * of AdMob and LevelPlay units and handing back the first one that loads. loadRewardedAd runs on
 * the main thread in a per-request coroutine. It gets the config, from cache or a remote fetch,
 * then checks that the format is enabled. Next it resolves a placement, picks the candidate units,
 * and may first start LevelPlay within a time limit. runWaterfallSequential tries each candidate
 * under its own timeout, all inside a global timeout. The two suspend loaders turn SDK callbacks
 * into a LoadResult. On success, the loaded ad is wrapped as a MediationRewardedAd, and its SDK
 * events are forwarded to the callback returned by onSuccess.
 */
package com.alnevan.highr.adapter.admob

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
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.math.max

/**
 * A mediation Adapter for the rewarded format only; each loadRewardedAd call is independent and
 * keeps no state on the instance between calls.
 */
class HighRRewardedAdapter : Adapter() {

    private val TAG = "HighRRewardedAdapter"

    // Timeouts
    private val candidateTimeoutMs = 3_000L
    /**
     * Upper bound for starting LevelPlay before the waterfall; this wait runs outside
     * globalTimeoutMs, so it adds to the total load time.
     */
    private val ironsourceInitWaitMs = 4_500L
    /**
     * Combined with candidateTimeoutMs through max, so a LevelPlay candidate gets at least 6000 ms
     * even if the per-candidate value is lower.
     */
    private val ironsourceMinLoadTimeoutMs = 6_000L
    /**
     * Caps the whole waterfall: for example, one LevelPlay unit (6000 ms) and two AdMob units
     * (3000 ms each) use exactly 12000 ms, so a fourth candidate would be cut off.
     */
    private val globalTimeoutMs = 12_000L

    override fun getSDKVersionInfo(): VersionInfo = VersionInfo(23, 3, 0)
    override fun getVersionInfo(): VersionInfo = VersionInfo(0, 1, 0)

    /**
     * Reports success at once without setting up any SDK; LevelPlay is started later, inside
     * loadRewardedAd, when a candidate needs it.
     */
    override fun initialize(context: Context, callback: InitializationCompleteCallback, configs: List<MediationConfiguration>) {
        callback.onInitializationSucceeded()
    }

    override fun loadRewardedAd(config: MediationRewardedAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) {
        // A fresh job per request; it is cancelled on every exit path so the scope does not
        // outlive the request.
        val job = SupervisorJob()
        // Main.immediate runs the start of the block at once when the caller is already on the
        // main thread.
        val mainScope = CoroutineScope(Dispatchers.Main.immediate + job)

        mainScope.launch {
            val ctx = config.context
            // The cached config is used if present; otherwise this suspends until getRemoteConfig
            // calls back, and the isActive check stops a resume after cancellation.
            val root = AdapterFirebase.getCachedConfig()
                ?: suspendCancellableCoroutine<RootConfig?> { cont ->
                    AdapterFirebase.getRemoteConfig(ctx, 1_500L) { cfg ->
                        if (cont.isActive) cont.resume(cfg)
                    }
                }

            // attemptShowOriginalAd always returns false, so each of these early exits ends in
            // onFailure with error code 0.
            if (root == null) {
                if (!attemptShowOriginalAd(config, callback)) {
                    callback.onFailure(AdError(0, "No config", "HighR"))
                }
                job.cancel(); return@launch
            }

            // A config can turn the rewarded format off entirely; the request then fails without
            // any network call.
            val enabled = HighRCoreAdapter.isEnabled(root, AdFormatType.REWARDED)
            if (!enabled) {
                if (!attemptShowOriginalAd(config, callback)) {
                    callback.onFailure(AdError(0, "Format disabled", "HighR"))
                }
                job.cancel(); return@launch
            }

            // Parse placement from serverParameters: either a plain string or JSON with a "placement" field
            val rawParam = config.serverParameters.getString("parameter").orEmpty()
            // Example: a raw value of {"placement":"main"} gives main, {"x":1} gives the whole
            // trimmed JSON text, and " home " gives home. Malformed JSON such as {bad throws, so
            // the untrimmed raw value is used.
            val placement = try {
                val trimmed = rawParam.trim()
                if (trimmed.contains("{")) {
                    val obj = org.json.JSONObject(trimmed)
                    val jsonPlacement = if (obj.has("placement")) obj.optString("placement", "") else ""
                    if (jsonPlacement.isNotBlank()) jsonPlacement else trimmed
                } else trimmed
            } catch (_: Throwable) { rawParam }
            // The order of this list is the waterfall order, and a blank placement is passed
            // through unchanged.
            val candidates = HighRCoreAdapter.getUnitDefs(root, AdFormatType.REWARDED, placement)
            if (candidates.isEmpty()) {
                if (!attemptShowOriginalAd(config, callback)) {
                    callback.onFailure(AdError(0, "No candidates", "HighR"))
                }
                job.cancel(); return@launch
            }

            // LevelPlay needs an Activity; with any other context, init is skipped and the
            // LevelPlay loader later fails that candidate with "requires Activity context".
            val activity = config.context as? android.app.Activity
            if (activity != null) {
                val usesIs = candidates.any { it.type == NetworkType.IRONSOURCE }
                if (usesIs) {
                    val key = root.ironsourceAppKeyOrNull()
                    if (!key.isNullOrBlank()) {
                        // Best-effort init, time-boxed
                        withTimeoutOrNull(ironsourceInitWaitMs) {
                            IronLpInit.ensureInitialized(activity, key, ironsourceInitWaitMs)
                        }
                    }
                }
            }

            // Three states: null means the global timeout fired, false means every candidate
            // failed, and true means onSuccess was already called.
            var succeeded: Boolean? = false
            if (globalTimeoutMs <= 0L) {
                succeeded = runWaterfallSequential(ctx, root, candidates, config, callback)
            } else {
                // withTimeoutOrNull returns null instead of throwing, which is what lets the
                // timeout case be told apart from false.
                succeeded = withTimeoutOrNull(globalTimeoutMs) {
                    runWaterfallSequential(ctx, root, candidates, config, callback)
                }
            }

            // Only the null and false cases report failure; for true the callback was already
            // completed inside the waterfall.
            if (succeeded == null) {
                if (!attemptShowOriginalAd(config, callback)) {
                    callback.onFailure(AdError(0, "Waterfall timed out", "HighR"))
                }
            } else if (succeeded == false) {
                if (!attemptShowOriginalAd(config, callback)) {
                    callback.onFailure(AdError(0, "All candidates failed", "HighR"))
                }
            }
            // Cancelling after success does not affect the wired SDK listeners, because they are
            // plain callbacks and not coroutines.
            job.cancel()
        }
    }

    /**
     * Returns true right after the first success is reported through callback.onSuccess, and false
     * after every candidate has failed.
     */
    private suspend fun runWaterfallSequential(
        ctx: android.content.Context,
        root: RootConfig,
        candidates: List<UnitDef>,
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ): Boolean {
        for (u in candidates) {
            val timeout = when (u.type) {
                // max(3000, 6000) gives 6000 ms for LevelPlay units, while AdMob units get 3000
                // ms.
                NetworkType.IRONSOURCE -> max(candidateTimeoutMs, ironsourceMinLoadTimeoutMs)
                else -> candidateTimeoutMs
            }
            // A per-candidate timeout and any thrown error both become Fail, so the loop goes on
            // to the next candidate rather than ending the request.
            val result: LoadResult = try {
                withTimeout(timeout) {
                    when (u.type) {
                        // A null AdMob unit id is passed as an empty string and left to the SDK to
                        // reject.
                        NetworkType.ADMOB -> loadAdmobRewardedSuspend(ctx, u.unit.orEmpty())
                        NetworkType.IRONSOURCE -> loadIronSourceRewardedLevelPlaySuspend(ctx, u.unit, root)
                    }
                }
            } catch (e: TimeoutCancellationException) { LoadResult.Fail("Timeout") } catch (t: Throwable) {
                LoadResult.Fail(t.message ?: "unknown")
            }

            when (result) {
                is LoadResult.Success -> {
                    val payload = result.payload
                    // Captured by the wrapper and listeners; it stays null until onSuccess
                    // returns, so any event before that is dropped through the ?. calls.
                    var mediationCb: MediationRewardedAdCallback? = null
                    val mad = object : MediationRewardedAd {
                        override fun showAd(context: android.content.Context) {
                            // The context passed to showAd is preferred, then the load context; if
                            // neither is an Activity, show fails through the mediation callback.
                            val activity = context as? android.app.Activity
                                ?: (ctx as? android.app.Activity)
                                ?: run {
                                    try { mediationCb?.onAdFailedToShow(AdError(0, "Activity context required", "HighR")) } catch (_: Throwable) {}
                                    return
                                }
                            // Only the two payload types the loaders produce are handled; any
                            // other payload shows nothing.
                            when (payload) {
                                is com.google.android.gms.ads.rewarded.RewardedAd -> {
                                    try {
                                        payload.show(activity) { rewardItem ->
                                            try { mediationCb?.onUserEarnedReward(rewardItem) } catch (_: Throwable) {}
                                        }
                                    } catch (t: Throwable) {
                                        try { mediationCb?.onAdFailedToShow(AdError(0, t.message ?: "Show failed", "HighR")) } catch (_: Throwable) {}
                                    }
                                }
                                is com.unity3d.mediation.rewarded.LevelPlayRewardedAd -> {
                                    try { payload.showAd(activity) } catch (t: Throwable) {
                                        try { mediationCb?.onAdFailedToShow(AdError(0, t.message ?: "Show failed", "HighR")) } catch (_: Throwable) {}
                                    }
                                }
                            }
                        }
                    }

                    // The callback returned here is the one every later show event goes to; it
                    // must be assigned before the ad can be shown.
                    mediationCb = callback.onSuccess(mad)

                    // Wire callbacks
                    when (payload) {
                        is com.google.android.gms.ads.rewarded.RewardedAd -> {
                            // Maps each AdMob full-screen event to its mediation counterpart, and
                            // swallows exceptions so a failing callback cannot break the SDK's
                            // flow.
                            payload.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                override fun onAdShowedFullScreenContent() { try { mediationCb?.onAdOpened() } catch (_: Throwable) {} }
                                override fun onAdImpression() { try { mediationCb?.reportAdImpression() } catch (_: Throwable) {} }
                                override fun onAdClicked() { try { mediationCb?.reportAdClicked() } catch (_: Throwable) {} }
                                override fun onAdDismissedFullScreenContent() { try { mediationCb?.onAdClosed() } catch (_: Throwable) {} }
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) { try { mediationCb?.onAdFailedToShow(adError) } catch (_: Throwable) {} }
                            })
                        }
                        is com.unity3d.mediation.rewarded.LevelPlayRewardedAd -> {
                            // This replaces the listener set during loading, so load events are
                            // no-ops and only show events are forwarded.
                            payload.setListener(object : com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener {
                                override fun onAdLoaded(adInfo: LevelPlayAdInfo) { /* already loaded before returning */ }
                                override fun onAdLoadFailed(error: LevelPlayAdError) { /* not used here */ }
                                // The displayed event reports both opened and impression, since
                                // this listener has no separate impression event.
                                override fun onAdDisplayed(adInfo: LevelPlayAdInfo) { try { mediationCb?.onAdOpened(); mediationCb?.reportAdImpression() } catch (_: Throwable) {} }
                                override fun onAdClicked(adInfo: LevelPlayAdInfo) { try { mediationCb?.reportAdClicked() } catch (_: Throwable) {} }
                                override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
                                    try {
                                        val ri = object : RewardItem {
                                            // A null or blank reward name is reported as the type
                                            // "reward".
                                            override fun getType(): String = reward.name?.takeIf { it.isNotBlank() } ?: "reward"
                                            override fun getAmount(): Int = reward.amount
                                        }
                                        mediationCb?.onUserEarnedReward(ri)
                                    } catch (_: Throwable) {}
                                }
                                override fun onAdClosed(adInfo: LevelPlayAdInfo) { try { mediationCb?.onAdClosed() } catch (_: Throwable) {} }
                                // LevelPlay's error code is kept; a null message becomes "Display
                                // failed".
                                override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) { try { mediationCb?.onAdFailedToShow(AdError(error.errorCode, error.errorMessage ?: "Display failed", "HighR")) } catch (_: Throwable) {} }
                                override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) { /* no-op */ }
                            })
                        }
                    }
                    // Returning here leaves later candidates untried, even if their timeouts would
                    // have allowed them.
                    return true
                }
                is LoadResult.Fail -> { /* Try next */ }
            }
        }
        return false
    }

    // Falling back to the original ad is not supported
    private fun attemptShowOriginalAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ): Boolean = false

    /**
     * Bridges RewardedAd.load to a suspend call. After a timeout cancels it, a late load callback
     * is ignored through the isActive check, so that ad is never used.
     */
    private suspend fun loadAdmobRewardedSuspend(ctx: android.content.Context, unitId: String): LoadResult = suspendCancellableCoroutine { cont ->
        try {
            val req = AdRequest.Builder().build()
            RewardedAd.load(ctx, unitId, req, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    if (cont.isActive) cont.resume(LoadResult.Success(ad))
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (cont.isActive) cont.resume(LoadResult.Fail("AdMob rewarded load failed: code=${error.code}, message=${error.message}"))
                }
            })
            cont.invokeOnCancellation { /* no-op */ }
        } catch (t: Throwable) {
            // A synchronous exception from building or starting the load becomes a Fail instead of
            // escaping.
            if (cont.isActive) cont.resume(LoadResult.Fail("AdMob rewarded exception: ${t.message}"))
        }
    }

    /**
     * Runs on the main thread and returns Fail at once when there is no Activity, no unit id, or
     * LevelPlay has not started.
     */
    private suspend fun loadIronSourceRewardedLevelPlaySuspend(ctx: android.content.Context, adUnitIdOrNull: String?, root: RootConfig): LoadResult =
        withContext(Dispatchers.Main) {
            val activity = ctx as? android.app.Activity ?: return@withContext LoadResult.Fail("LevelPlay requires Activity context")
            val unitId = adUnitIdOrNull?.takeIf { it.isNotBlank() }
                ?: return@withContext LoadResult.Fail("Missing LevelPlay rewarded unit id")
            if (!IronLpInit.isInitialized()) return@withContext LoadResult.Fail("LevelPlay not initialized")

            suspendCancellableCoroutine<LoadResult> { cont ->
                try {
                    // A new ad object is made for each attempt, and on success this same object
                    // becomes the payload.
                    val ad = LevelPlayRewardedAd(unitId)
                    val listener = object : LevelPlayRewardedAdListener {
                        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                            if (cont.isActive) cont.resume(LoadResult.Success(ad))
                        }

                        override fun onAdLoadFailed(error: LevelPlayAdError) {
                            val msg = "LevelPlay rewarded load failed: code=${error.errorCode}, message=${error.errorMessage}"
                            if (cont.isActive) cont.resume(LoadResult.Fail(msg))
                        }

                        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) { /* not used here */ }
                        override fun onAdDisplayFailed(adDisplayError: LevelPlayAdError, adInfo: LevelPlayAdInfo) { /* no-op */ }
                        override fun onAdClicked(adInfo: LevelPlayAdInfo) { /* no-op */ }
                        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) { /* no-op */ }
                        override fun onAdClosed(adInfo: LevelPlayAdInfo) { /* no-op */ }
                        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) { /* no-op */ }
                    }
                    // The listener is set before loadAd so that a load result is not missed.
                    ad.setListener(listener)
                    ad.loadAd()
                    // On cancellation, for example a per-candidate timeout, the listener is
                    // removed so that late load events are no longer delivered.
                    cont.invokeOnCancellation { try { ad.setListener(null) } catch (_: Throwable) {} }
                } catch (t: Throwable) {
                    if (cont.isActive) cont.resume(LoadResult.Fail("LevelPlay rewarded exception: ${t.message}"))
                }
            }
        }
}
