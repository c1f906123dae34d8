/*
 * Declares the receiving side of a channel: iterate, poll, receive through a continuation, or
 * cancel with a cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface ChannelSource {
    ChannelElementIterator iterator();

    Object poll();

    Object receive(SuspendContinuation contin);

    Object receiveOrNull(SuspendContinuation contin);

    void cancel(CancellationException cause);
}
