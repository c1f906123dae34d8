package com.alnevan.highr.adapter.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alnevan.highr.adapter.admob.config.FormatConfig
import com.alnevan.highr.adapter.admob.config.NetworkType
import com.alnevan.highr.adapter.admob.config.RootConfig
import com.alnevan.highr.adapter.admob.config.UnitDef
import com.alnevan.highr.adapter.admob.utils.AdFormatType
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Firebase Remote Config implementation
 * Handles network calls, caching, and app-specific Firebase initialization
 */
object AdapterFirebase {
    private const val TAG = "AdapterFirebase"
    
    @Volatile
    private var cachedConfig: RootConfig? = null
    
    @Volatile
    private var cacheTimestamp: Long = 0
    
    @Volatile
    var cacheTtlMs: Long = 5 * 60 * 1000L // 5 minutes
    
    @Volatile
    var defaultTimeoutMs: Long = 3000L // 3 seconds
    
    private var initialized = false
    private var APP_NAME = ""

    private val moshiInstance: com.squareup.moshi.Moshi? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        try {
            com.squareup.moshi.Moshi.Builder().build()
        } catch (e: Throwable) {
            null
        }
    }

    private val adapter: com.squareup.moshi.JsonAdapter<RootConfig>? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        moshiInstance?.adapter(RootConfig::class.java)
    }
    
    private val initInProgress = AtomicBoolean(false)
    
    /**
     * Ensures callback runs on main thread
     */
    private fun runOnMain(fn: () -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        // On the main thread the callback runs synchronously, before the calling method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fn()
        } else {
            mainHandler.post { fn() }
        }
    }
    
    /**
     * Sanitizes RootConfig to filter out invalid items
     * Removes AdMob items with null/blank units; ironSource items are always kept
     */
    private fun sanitizeCandidates(root: RootConfig): RootConfig {
        return root.copy(
            nativeAdvanced = sanitizeFormat(root.nativeAdvanced),
            interstitial = sanitizeFormat(root.interstitial),
            rewarded = sanitizeFormat(root.rewarded),
            banner = sanitizeFormat(root.banner)
        )
    }
    
    private fun sanitizeFormat(config: FormatConfig): FormatConfig {
        val cleanedPlacements = config.placements.mapValues { (_, list) ->
            list.filter { item ->
                when (item.type) {
                    // Placement keys whose lists end up empty are kept as empty lists.
                    NetworkType.ADMOB -> !item.unit.isNullOrBlank()
                    NetworkType.IRONSOURCE -> true
                }
            }
        }
        return config.copy(placements = cleanedPlacements)
    }
    
    /**
     * Validates placement modes (must be 0 or 1)
     */
    private fun validatePlacementModes(root: RootConfig): Boolean {
        return checkFormat(root.nativeAdvanced) &&
               checkFormat(root.interstitial) &&
               checkFormat(root.rewarded) &&
               checkFormat(root.banner)
    }
    
    private fun checkFormat(config: FormatConfig): Boolean {
        // An empty mapping passes.
        return config.placementModeMapping.values.all { it == 0 || it == 1 }
    }
    
    /**
     * Ensures Firebase app is initialized (called ONCE per process)
     * The app instance is named after the package name
     */
    @Synchronized
    fun init(context: Context): FirebaseApp {
        // Only the first call reads the asset. Later calls ignore the context and return the
        // instance recorded in APP_NAME.
        if (!initialized) {
            // Package name is used as the Firebase app name
            var currentPackageName = context.applicationContext.packageName
            
            // Load config from assets
            val inputStream = context.assets.open("highR-config.json")
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            val rootJson = org.json.JSONObject(jsonString)
            val projectInfo = rootJson.getJSONObject("project_info")
            val clientArray = rootJson.getJSONArray("client")
            // Only the first client and, below, its first API key are used. An empty array throws
            // JSONException.
            val firstClient = clientArray.getJSONObject(0)
            
            // Get current_key from API keys
            val apiKeyArray = firstClient.getJSONArray("api_key")
            val firstApiKey = apiKeyArray.getJSONObject(0)
            val apiKey = firstApiKey.getString("current_key")
            
            // Build Firebase options
            val options = FirebaseOptions.Builder()
                .setProjectId(projectInfo.getString("project_id"))
                .setApplicationId(firstClient.getJSONObject("client_info").getString("mobilesdk_app_id"))
                .setApiKey(apiKey)
                .setGcmSenderId(projectInfo.getString("project_number"))
                .setStorageBucket(projectInfo.getString("storage_bucket"))
                .build()
            
            // Initialize this app's Firebase instance
            // An existing app with this name is reused as is, and the options built above are not
            // applied to it.
            val appInstance: FirebaseApp = try {
                // Try to get existing instance with this package name
                FirebaseApp.getInstance(currentPackageName)
            } catch (e: IllegalStateException) {
                // Initialize new instance with this app's package name
                FirebaseApp.initializeApp(context.applicationContext, options, currentPackageName)
            }
            
            // These are set only after every step above succeeded. An exception leaves initialized
            // false, so the next call retries.
            APP_NAME = currentPackageName
            initialized = true
            
            return appInstance
        }
        return FirebaseApp.getInstance(APP_NAME)
    }

    /**
     * Fetches remote config from Firebase
     * Each app reads from its OWN package name key ONLY.
     * 
     * Implements caching with TTL, timeout protection, and thread safety.
     * Always calls onReady on main thread.
     * 
     * @param context Application context
     * @param timeoutMs Timeout in milliseconds (default: defaultTimeoutMs)
     * @param onReady Callback with RootConfig (or cached fallback)
     */
    fun getRemoteConfig(
        context: Context,
        timeoutMs: Long = defaultTimeoutMs,
        onReady: (RootConfig?) -> Unit
    ) {
        val now = System.currentTimeMillis()
        
        // Fast-path: Check cache
        val cached = cachedConfig
        // A cached config is served while its age is at most cacheTtlMs. With the 5-minute
        // default, a config stored at t=0 is returned until t=300000 ms, and neither init nor
        // Firebase is touched.
        if (cached != null && (now - cacheTimestamp) <= cacheTtlMs) {
            runOnMain { onReady(cached) }
            return
        }
        
        // If adapter not available, return cache
        if (adapter == null) {
            // If Moshi could not be built, no fetch is attempted, and the caller gets whatever is
            // cached, which may be null.
            runOnMain { onReady(cachedConfig) }
            return
        }
        
        // Prevent multiple concurrent initializations
        if (!initInProgress.compareAndSet(false, true)) {
            runOnMain { onReady(cachedConfig) }
            return
        }
        
        val app = try {
            init(context)
        } catch (e: Exception) {
            initInProgress.set(false)
            runOnMain { onReady(cachedConfig) }
            return
        }
        val rc = FirebaseRemoteConfig.getInstance(app)
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(2 * 60 * 60L)  // 2 hours
            .build()
        // The returned task is not awaited, and the fetch below starts immediately.
        rc.setConfigSettingsAsync(settings)
        
        // Timeout protection
        val handler = Handler(Looper.getMainLooper())
        var timedOut = false
        
        // This runs on the main looper after timeoutMs. It releases the in-progress flag so a
        // later call can fetch again, and it answers the caller with the cache.
        val timeoutRunnable = Runnable {
            timedOut = true
            initInProgress.set(false)
            runOnMain { onReady(cachedConfig) }
        }
        
        handler.postDelayed(timeoutRunnable, timeoutMs)
        
        // Fetch and activate config
        rc.fetchAndActivate().addOnCompleteListener { task ->
            handler.removeCallbacks(timeoutRunnable)
            // The flag is cleared before the timedOut check, so a completion that arrives after
            // the timeout still releases it.
            initInProgress.set(false)
            
            // onReady was already called by the timeout, so returning here keeps the caller to a
            // single callback.
            if (timedOut) {
                return@addOnCompleteListener
            }
            
            if (task.isSuccessful) {
                // Get this app's package name
                val packageName = context.applicationContext.packageName
                // Each app reads only its own key, e.g. "com.example.app" becomes
                // "com_example_app".
                val key = packageName.toFirebaseKey()
                val json = rc.getString(key)
                
                if (!json.isBlank()) {
                    try {
                        val parsed = adapter?.fromJson(json)
                        if (parsed != null) {
                            val clean = sanitizeCandidates(parsed)
                            // One placement mode outside 0 or 1 rejects the whole config. The
                            // previous cache and its timestamp stay unchanged.
                            if (validatePlacementModes(clean)) {
                                cachedConfig = clean
                                cacheTimestamp = System.currentTimeMillis()
                            }
                        }
                        // This may deliver the older cached config, or null, when parsing gave
                        // null or validation failed.
                        runOnMain { onReady(cachedConfig) }
                    } catch (e: Throwable) {
                        // Parsing failed - return cache
                        runOnMain { onReady(cachedConfig) }
                    }
                } else {
                    // No config for this key - return cache
                    runOnMain { onReady(cachedConfig) }
                }
            } else {
                // Fetch failed - return cache
                runOnMain { onReady(cachedConfig) }
            }
        }
    }

    /**
     * Gets unit definitions for a specific ad format and placement
     */
    fun getUnitsForPlacement(
        config: RootConfig?,
        format: AdFormatType,
        placement: String
    ): List<UnitDef> {
        if (config == null) return emptyList()
        
        val formatConfig = when (format) {
            AdFormatType.NATIVE_ADVANCED -> config.nativeAdvanced
            AdFormatType.INTERSTITIAL -> config.interstitial
            AdFormatType.REWARDED -> config.rewarded
            AdFormatType.BANNER -> config.banner
        }
        
        // A disabled format yields no units even if placements are configured.
        if (!formatConfig.enabled) return emptyList()
        
        return formatConfig.placements[placement] ?: emptyList()
    }
    
    /**
     * Invalidates the cache
     */
    fun invalidateCache() {
        // Timestamp 0 alone would still pass the TTL check, so clearing cachedConfig is what
        // forces the next getRemoteConfig to fetch.
        cachedConfig = null
        cacheTimestamp = 0
    }
    
    /**
     * Gets the currently cached config (may be stale)
     */
    fun getCachedConfig(): RootConfig? = cachedConfig
}

/**
 * Converts package name to Firebase key
 * com.example.app → com_example_app
 */
private fun String.toFirebaseKey() = replace('.', '_')
