/*
 * Adapts any Comparator to the ComparatorBase type by passing compare, equals, hashCode and
 * toString through to the wrapped instance, so two wrappers around equal comparators are equal.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

final class ComparatorWrapper extends ComparatorBase implements Serializable {
    final Comparator comparator;
    private static final long serialVersionUID = 0L;

    ComparatorWrapper(Comparator comparator) {
        // The comparator passes through Assertions.checkNotNull before it is stored, and every
        // method below dereferences this field.
        this.comparator = (Comparator) Assertions.checkNotNull(comparator);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.comparator.compare(first, second);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            if (other instanceof ComparatorWrapper) {
                ComparatorWrapper that = (ComparatorWrapper) other;
                // Equality depends only on the wrapped comparators, which keeps it consistent with
                // hashCode, since that also delegates.
                return this.comparator.equals(that.comparator);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public String toString() {
        return this.comparator.toString();
    }
}
