/*
 * Implements Lockable by forwarding lock and unlock to a wrapped java.util.concurrent Lock, which
 * subclasses can reach through getLock.
 */
package unnamed;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockDelegate implements Lockable {
    private final Lock lock;

    public LockDelegate(Lock lock) {
        Intrinsics.i(lock, "lock");
        this.lock = lock;
    }

    protected final Lock getLock() {
        return this.lock;
    }

    @Override // unnamed.Lockable
    public void lock() {
        this.lock.lock();
    }

    @Override // unnamed.Lockable
    public void unlock() {
        this.lock.unlock();
    }

    public LockDelegate(Lock lock, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of i selects a default: with i = 1 a new ReentrantLock replaces the passed lock,
        // and with i = 0 the passed lock is used.
        this((i & 1) != 0 ? new ReentrantLock() : lock);
    }
}
