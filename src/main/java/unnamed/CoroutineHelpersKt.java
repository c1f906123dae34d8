/*
 * Static helpers that wrap a FlowSource in a FlowImpl and run a block under a
 * CoroutineContinuation built from the caller's continuation and context. The $default variant
 * follows the Kotlin default-argument pattern, where a bit mask picks which arguments take their
 * defaults. runWithContext returns whatever SuspendRunner.run returns, including the suspended
 * marker.
 */
package unnamed;

public abstract class CoroutineHelpersKt {
    public static final Flow asFlow(FlowSource flowSource) {
        return new FlowImpl(flowSource);
    }

    public static Flow asFlow$default(FlowSource flowSource, int mask, Object marker) {
        // When bit 0 of mask is set, flowSource is replaced with null; marker is never read.
        if ((mask & 1) != 0) {
            flowSource = null;
        }
        return asFlow(flowSource);
    }

    public static final Object runWithContext(BlockFunction blockFunction, Continuation continuation) {
        // The wrapper shares the caller's context, so cancellation of the caller applies to the
        // block.
        CoroutineContinuation coroutineContinuation = new CoroutineContinuation(continuation.getContext(), continuation);
        Object result = SuspendRunner.run(coroutineContinuation, coroutineContinuation, blockFunction);
        // Report the suspension when the block did not finish right away
        if (result == AbstractTaskBase.getCoroutineSuspended()) {
            CoroutineCancelHelper.checkCancelled(continuation);
        }
        return result;
    }
}
