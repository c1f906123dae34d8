package unnamed;

/**
 * Runs tasks now or after a delay.
 */
public interface Scheduler {

    /**
     * Executes {@code runnable}.
     */
    void execute(Runnable runnable);

    /**
     * Executes {@code runnable} after {@code delayMillis}.
     */
    void schedule(long delayMillis, Runnable runnable);
}
