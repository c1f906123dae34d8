/*
 * A flow operator whose values come from running a stored block against the collector, while
 * ChannelFlowBase keeps the cancellation cause, capacity and buffer policy. Fusing builds a new
 * operator around the same block with the new settings.
 */
package unnamed;

class BlockFlowOperator extends ChannelFlowBase {
    private final BlockFunction block;

    /**
     * Bits of mask pick defaults: 2 gives EmptyCancellationCause, 4 gives capacity -2 and 8 gives
     * BufferPolicy.SUSPEND; the block is always taken as passed.
     */
    public BlockFlowOperator(BlockFunction block, CancellationCause cancellationCause, int capacity, BufferPolicy bufferPolicy, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(block, (mask & 2) != 0 ? EmptyCancellationCause.INSTANCE : cancellationCause, (mask & 4) != 0 ? -2 : capacity, (mask & 8) != 0 ? BufferPolicy.SUSPEND : bufferPolicy);
    }

    @Override
    protected Object collectFrom(FlowCollector flowCollector, Continuation continuation) {
        Object collectFlowingValues = this.block.invoke(flowCollector, continuation);
        // The suspended marker is passed up so the caller suspends; any other result from the
        // block is replaced by Unit.
        if (collectFlowingValues == AbstractTaskBase.getSuspendedMarker()) {
            return collectFlowingValues;
        }
        return Unit.INSTANCE;
    }

    @Override
    protected ChannelFlowBase fuse(CancellationCause cancellationCause, int capacity, BufferPolicy bufferPolicy) {
        return new BlockFlowOperator(this.block, cancellationCause, capacity, bufferPolicy);
    }

    @Override
    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }

    public BlockFlowOperator(BlockFunction blockFunction, CancellationCause cancellationCause, int capacity, BufferPolicy bufferPolicy) {
        super(cancellationCause, capacity, bufferPolicy);
        this.block = blockFunction;
    }
}
