/*
 * Runs callables on an executor through serialQueue, calling initialize before the first one and
 * teardown once every retain has been matched by a release. retain increments a counter.
 * callWithCancellation and scheduleRelease both require that counter to be positive. The queued
 * release decrements it, and at zero it tears down and clears the initialized flag. Cancellation
 * is checked before queuing, before and after initialization, after the call and on failure. A
 * cancelled run cancels the returned task instead of giving it a result.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_common.zzrr;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTaskGuard {
    /**
     * Count of retain calls not yet matched by a completed release.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set only after initialize returns normally and cleared after teardown, so a
     * DetectionException from initialize leaves it false and the next run tries again.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    protected final WR1 serialQueue = new WR1();

    public abstract void initialize() throws DetectionException;

    protected abstract void teardown();

    public Task callWithCancellation(Executor executor, Callable callable, CancellationToken cancellationToken) {
        // Callers must retain first; with a count of 0 this throws IllegalStateException.
        Preconditions.checkState(this.pendingCount.get() > 0);
        if (cancellationToken.isCancellationRequested()) {
            return Tasks.forCanceled();
        }
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // The task is bound to a private token, so cancelling this source cancels the returned
        // task.
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource(cancellationTokenSource.getToken());
        GuardedTask guardedTask = new GuardedTask(executor, cancellationToken, cancellationTokenSource, taskCompletionSource);
        // Initializes lazily on first use, then runs the callable unless cancellation was requested
        this.serialQueue.a(guardedTask, () -> {
            if (cancellationToken.isCancellationRequested()) {
                cancellationTokenSource.cancel();
                return;
            }
            try {
                Object result;
                try {
                    if (!this.initialized.get()) {
                        initialize();
                        this.initialized.set(true);
                    }
                    if (cancellationToken.isCancellationRequested()) {
                        cancellationTokenSource.cancel();
                        return;
                    }
                    result = callable.call();
                } catch (RuntimeException e) {
                    // Only RuntimeException is wrapped, with code 13; checked exceptions,
                    // including DetectionException, reach the outer catch unchanged.
                    throw new DetectionException("Internal error has occurred when executing ML Kit tasks", 13, e);
                }
                if (cancellationToken.isCancellationRequested()) {
                    cancellationTokenSource.cancel();
                } else {
                    taskCompletionSource.setResult(result);
                }
            } catch (Exception e) {
                // A failure that races with cancellation ends the task cancelled rather than
                // failed.
                if (cancellationToken.isCancellationRequested()) {
                    cancellationTokenSource.cancel();
                    return;
                }
                taskCompletionSource.setException(e);
            }
        });
        return taskCompletionSource.getTask();
    }

    public void retain() {
        this.pendingCount.incrementAndGet();
    }

    /**
     * Drops the task that scheduleRelease returns.
     */
    public void release(Executor executor) {
        scheduleRelease(executor);
    }

    public Task scheduleRelease(Executor executor) {
        // This check runs when the release is scheduled, not when it runs. With one retain and two
        // releases, both pass here, but the second decrement yields -1 and fails the check inside
        // the queued work.
        Preconditions.checkState(this.pendingCount.get() > 0);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        Runnable runnable = () -> {
            int remaining = this.pendingCount.decrementAndGet();
            Preconditions.checkState(remaining >= 0);
            if (remaining == 0) {
                // Only the release that takes the count to zero tears down, so the next
                // callWithCancellation initializes again.
                teardown();
                this.initialized.set(false);
            }
            zzrr.zza();
            taskCompletionSource.setResult(null);
        };
        this.serialQueue.a(executor, runnable);
        return taskCompletionSource.getTask();
    }
}
