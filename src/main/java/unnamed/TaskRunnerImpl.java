package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Provides three executors: one that posts each command to a Handler on the main Looper, a
 * SerialExecutor wrapping the executor given to the constructor, and a scope built from that
 * serial executor.
 */
public class TaskRunnerImpl implements TaskRunner {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    private final ScopeHandle scope;
    private final SerialExecutor serialExecutor;

    public TaskRunnerImpl(Executor executor) {
        serialExecutor = new SerialExecutor(executor);
        // The scope is built from serialExecutor, so it must be created after it.
        scope = ScopeFactory.createScope(serialExecutor);
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public ScopeHandle getScope() {
        return scope;
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }
}
