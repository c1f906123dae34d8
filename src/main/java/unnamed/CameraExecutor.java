/*
 * Runs submitted tasks on a single process-wide pool of two threads, created lazily by getInstance
 * with double-checked locking. Tasks wait in the pool's queue when both threads are busy, and pool
 * threads are numbered from 0 by a counter owned by the thread factory.
 */
package unnamed;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor for camera stuff.
 */
final class CameraExecutor implements Executor {
    private final ExecutorService mThreadPool = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger mThreadId = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName(String.format(Locale.US, "CameraX-camerax_io_%d", mThreadId.getAndIncrement()));
            return t;
        }
    });

    /**
     * volatile lets the unlocked check in getInstance see a fully constructed instance.
     */
    private static volatile Executor sInstance = null;

    /**
     * Gets the single instance of {@link CameraExecutor}
     *
     * @return single instance of {@link CameraExecutor}
     */
    static Executor getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (CameraExecutor.class) {
            // Checked again under the lock so that two threads calling getInstance for the first
            // time don't build two pools.
            if (sInstance == null) {
                sInstance = new CameraExecutor();
            }
        }

        return sInstance;
    }

    @Override
    public void execute(Runnable command) {
        mThreadPool.execute(command);
    }
}
