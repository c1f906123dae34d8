/*
 * An immutable holder for two long values that are set once at construction.
 */
package unnamed;

final class LongPair {
    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
