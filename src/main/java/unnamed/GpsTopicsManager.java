/*
 * Holds a process-wide enabled flag and a lazily created executor; enable() sets the flag unless
 * the crash guard has disabled this class.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GpsTopicsManager {

    private static final String TAG = GpsTopicsManager.class.toString();
    /**
     * Built only on first access, from the cached-thread-pool provider.
     */
    private static final Lazy executor$delegate = LazyKt.lazy(ExecutorFactory.INSTANCE);

    public static final GpsTopicsManager INSTANCE = new GpsTopicsManager();
    private static final AtomicBoolean enabled = new AtomicBoolean(false);

    private GpsTopicsManager() {
    }

    public static final void enable() {
        if (CrashGuard.isDisabled(GpsTopicsManager.class)) {
            return;
        }
        // Any throwable goes to the crash guard and does not reach the caller.
        try {
            enabled.set(true);
        } catch (Throwable th) {
            CrashGuard.handleThrowable(th, GpsTopicsManager.class);
        }
    }
}
