/*
 * Holds a value, two producers and a lock object that LockFactory creates at construction.
 */
package unnamed;

public final class LazyWrapper<T> implements LazyValue<T> {
    private final Object value;
    private final ValueProducer<? extends T> first;
    private final ValueProducer<? extends T> second;
    private final ValueProducer lock;

    public LazyWrapper(Object value, ValueProducer<? extends T> first, ValueProducer<? extends T> second) {
        this.value = value;
        this.first = first;
        this.second = second;
        this.lock = LockFactory.create();
    }

    public LazyWrapper(Object value, ValueProducer first, ValueProducer second, int i, DefaultConstructorMarker marker) {
        // Bit 4 of the mask marks the second producer as omitted, so it becomes null. For example,
        // mask 4 drops second, while mask 0 keeps it.
        this(value, first, (i & 4) != 0 ? null : second);
    }
}
