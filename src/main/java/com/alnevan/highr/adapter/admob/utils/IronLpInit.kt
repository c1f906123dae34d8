/*
 * Starts the LevelPlay SDK at most once per app key and lets concurrent callers share the outcome.
 * ensureInitialized switches to the main thread and takes the object's lock. Under that lock it
 * either begins LevelPlay.init, storing a CompletableDeferred that the init listener later
 * completes, or reuses the one already pending. Callers then await that deferred for up to
 * timeoutMs. A failure callback or an exception thrown by init clears the flags so a later call
 * can try again, and while init has not succeeded, a different app key also resets the state.
 */
package com.alnevan.highr.adapter.admob.utils

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object IronLpInit {
    private const val TAG = "IronLpInit"

    /**
     * Set while an init attempt is under way or finished. Failure, a key change or resetForTests
     * clears it, which lets the next call begin a new attempt.
     */
    private val started = AtomicBoolean(false)

    @Volatile internal var succeeded: Boolean = false
    @Volatile private var waiter: CompletableDeferred<Boolean>? = null
    @Volatile private var lastAppKey: String? = null // remember last app key we used

    /**
     * Initialize LevelPlay once per app-key.
     * Runs on Main thread. Waits (with timeout) for success.
     */
    suspend fun ensureInitialized(
        activity: Activity,
        appKey: String,
        timeoutMs: Long
    ): Boolean = withContext(Dispatchers.Main) {
        if (succeeded) return@withContext true

        // Yields the deferred to wait on, or null when init already succeeded or init threw and
        // cleared waiter.
        val localWaiter = synchronized(this@IronLpInit) {
            if (succeeded) return@synchronized null
            if (lastAppKey != null && lastAppKey != appKey) {
                // key changed -> reset state so we can init again
                started.set(false)
                succeeded = false
                waiter = null
            }

            if (!started.get()) {
                started.set(true)
                lastAppKey = appKey
                val done = CompletableDeferred<Boolean>()
                waiter = done

                val request = LevelPlayInitRequest.Builder(appKey).build()
                try {
                    LevelPlay.init(activity, request, object : LevelPlayInitListener {
                        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                            // Validate integration
                            LevelPlay.validateIntegration(activity)
                            succeeded = true
                            // Every caller awaiting this deferred resumes with true, and clearing
                            // waiter sends later calls through the succeeded check instead.
                            waiter?.complete(true)
                            waiter = null
                        }

                        override fun onInitFailed(error: LevelPlayInitError) {
                            // reset so a future call can retry
                            started.set(false)
                            succeeded = false
                            waiter?.complete(false)
                            waiter = null
                        }
                    })
                } catch (t: Throwable) {
                    started.set(false)
                    succeeded = false
                    // done is completed directly, since waiter might not be assigned a listener
                    // result; the current caller then gets null from the block and returns false.
                    done.complete(false)
                    waiter = null
                }
            }
            waiter
        }

        // If already succeeded by another caller (race), bail fast
        if (succeeded) return@withContext true

        val w = localWaiter ?: return@withContext succeeded
        // A timeout yields null, which does not equal true, so the caller gets false even though
        // init may still finish later.
        withTimeoutOrNull(timeoutMs) { w.await() } == true
    }

    fun isInitialized(): Boolean = succeeded

    // Clears all init state, for unit tests
    fun resetForTests() {
        started.set(false)
        succeeded = false
        waiter = null
        lastAppKey = null
    }
}
