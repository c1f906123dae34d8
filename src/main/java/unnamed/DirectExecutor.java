/*
 * Runs each submitted task at once on the caller's thread, through one lazily created shared
 * instance.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Executor that runs directly on the calling thread.
 */
final class DirectExecutor implements Executor {

    private static volatile DirectExecutor INSTANCE;

    static Executor getInstance() {
        DirectExecutor result = INSTANCE;
        if (result != null) {
            return result;
        }

        synchronized (DirectExecutor.class) {
            // Rechecked under the lock so racing first callers create only one instance.
            if (INSTANCE == null) {
                INSTANCE = new DirectExecutor();
            }
        }
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
