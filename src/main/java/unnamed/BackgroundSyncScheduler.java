/*
 * Runs every active batch in the background: runPending hands one task to the executor, and on
 * that thread the batches loaded from the store are each passed to the processor inside a single
 * transaction. The call returns at once, before any batch runs.
 */
package unnamed;

import java.util.concurrent.Executor;

public class BackgroundSyncScheduler {
    private final Executor executor;
    private final BatchStore source;
    private final BatchProcessor processor;
    private final TransactionRunner transactionRunner;

    BackgroundSyncScheduler(Executor executor, BatchStore batchSource, BatchProcessor processor, TransactionRunner transactionRunner) {
        this.executor = executor;
        this.source = batchSource;
        this.processor = processor;
        this.transactionRunner = transactionRunner;
    }

    public void runPending() {
        executor.execute(() -> transactionRunner.runInTransaction(() -> {
            for (Batch batch : source.loadActive()) {
                processor.process(batch, 1);
            }
            // The transaction callback must return a value, and none is needed here.
            return null;
        }));
    }

}
