/*
 * Supplies executors: a singleton that runs each task at once on the calling thread, and a
 * SequentialExecutor built around a given delegate.
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class ExecutorUtils {

    public static Executor directExecutor() {
        return DirectExecutor.INSTANCE;
    }

    private enum DirectExecutor implements Executor {
        INSTANCE;

        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }

    public static Executor sequential(Executor delegate) {
        return new SequentialExecutor(delegate);
    }
}
