/*
 * Coroutine that wraps its block in an unintercepted continuation when it is built, and starts it
 * cancellably only once onStart runs.
 */
package unnamed;

final class CoroutineScopedFragment extends ScopedCoroutine {
    private final Continuation continuation;

    public CoroutineScopedFragment(CancellationCause cancellationCause, BlockFunction blockFunction) {
        super(cancellationCause, false);
        this.continuation = AbstractTaskBase.createUnintercepted(blockFunction, this, this);
    }

    @Override
    protected void onStart() {
        CoroutineStarter.startCancellable(this.continuation, this);
    }
}
