/*
 * Wraps a caller-supplied array of seven character sequences and serves them by position,
 * rejecting a null or wrongly sized array at construction.
 */
package unnamed;

/**
 * Holds exactly seven texts, looked up by a 1-based index.
 */
public class IndexedText implements CharSequenceProvider {
    private final CharSequence[] labels;

    public IndexedText(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if (labels.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        // The array is kept as given, not copied, so later changes by the caller show through.
        this.labels = labels;
    }

    @Override
    public CharSequence getPart(int index) {
        // Position 1 reads slot 0 and 7 reads slot 6; 0 or 8 throws
        // ArrayIndexOutOfBoundsException.
        return labels[index - 1];
    }
}
