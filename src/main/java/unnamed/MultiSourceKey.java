/*
 * Holds a key and up to three pn0 sources, the last of which may be null.
 */
package unnamed;

public final class MultiSourceKey implements yD1 {
    private final pn0 firstSource;
    private final Object key;
    private final pn0 optionalSource;
    private final pn0 secondSource;

    public MultiSourceKey(Object key, pn0 firstSource, pn0 secondSource, pn0 optionalSource) {
        this.key = key;
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.optionalSource = optionalSource;
    }

    // Default-argument constructor: bit 8 of the mask leaves the optional source unset.
    public MultiSourceKey(Object key, pn0 firstSource, pn0 secondSource, pn0 optionalSource, int defaultsMask, FV marker) {
        // For example, a mask of 8 or 12 passes null, while a mask of 4 keeps optionalSource.
        this(key, firstSource, secondSource, (defaultsMask & 8) != 0 ? null : optionalSource);
    }
}
