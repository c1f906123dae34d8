/*
 * One fixed-size segment of a semaphore's waiting slots, linked to its predecessor through the
 * DetectionResult base. Cancelling a waiter at an index overwrites that slot with the shared
 * cancelled marker and then calls cleanup, so cleanup sees the slot already marked.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends DetectionResult {

    private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreConstants.segmentSize());

    public SemaphoreSegment(long id, SemaphoreSegment previous, int pointers) {
        super(id, previous, pointers);
    }

    @Override
    public int getSegmentSize() {
        return SemaphoreConstants.segmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CancellationCause cancellationCause) {
        MarkerSymbol cancelled = SemaphoreConstants.cancelledSlot();
        this.getSlots().set(index, cancelled);
        this.cleanup();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + ']';
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }
}
