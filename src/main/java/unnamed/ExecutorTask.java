/*
 * Abstract task that keeps an Executor for subclasses, which define how a result is delivered.
 */
package unnamed;

import java.util.concurrent.Executor;

abstract class ExecutorTask {
    protected final Executor executor;

    ExecutorTask(Executor executor) {
        this.executor = executor;
    }

    abstract void deliver(Object result);
}
