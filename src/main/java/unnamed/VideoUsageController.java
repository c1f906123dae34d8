/*
 * Keeps an atomic video usage counter that any thread can read or reset to zero, and logs each
 * reset.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoUsageController {
    private final Executor executor;
    private final AtomicInteger videoUsage;

    public VideoUsageController(Executor executor) {
        yC0.i(executor, "executor");
        this.executor = executor;
        this.videoUsage = new AtomicInteger(0);
    }

    public final int getVideoUsage() {
        return this.videoUsage.get();
    }

    public final void resetVideoUsage() {
        this.videoUsage.set(0);
        qR0.a("VideoUsageControl", "resetDirectly: mVideoUsage reset!");
    }
}
