/*
 * Turns a Future into a FutureHandle by storing it in a private wrapper; ABSENT holds one shared
 * AbsentFuture, a handle with no Future inside.
 */
package unnamed;

import java.util.concurrent.Future;

public abstract class Futures {
    private static final AbsentFuture ABSENT = new AbsentFuture();

    private static final class WrappedFuture implements FutureHandle {
        public WrappedFuture(Future future) {
            this.future = future;
        }

        final Future future;
    }

    static final class AbsentFuture implements FutureHandle {
    }

    public static FutureHandle wrap(Future future) {
        return new WrappedFuture(future);
    }
}
