/*
 * A singleton provider that returns a new cached thread pool on each invoke; the lazy executor in
 * the GPS topics manager uses it.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ExecutorFactory extends Lambda implements Provider {
    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    ExecutorFactory() {
        super(0);
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newCachedThreadPool();
    }
}
