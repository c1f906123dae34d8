/*
 * Adapts a value channel to Emitter: each value is sent to the channel, and a send that finishes
 * without suspending reports VoidResult instead.
 */
package unnamed;

public final class EmitterAdapter implements Emitter {
    private final ValueChannel delegate;

    public EmitterAdapter(ValueChannel delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object emit(Object value, Subscriber continuation) {
        Object result = this.delegate.send(value, continuation);
        // a suspended send passes its marker through unchanged
        return result == AbstractTaskBase.suspendedMarker() ? result : VoidResult.INSTANCE;
    }
}
