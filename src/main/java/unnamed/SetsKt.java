/*
 * Set arithmetic on raw Sets: removing or adding an iterable of elements or a single element. The
 * receiver is only read. Results are new LinkedHashSets that keep the receiver's iteration order
 * first, except that minus with no elements defers to SetUtils.toSet.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

abstract class SetsKt extends AbstractSetOps {
    public static Set minus(Set set, Iterable elements) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        Collection other = CollectionUtils.asCollection(elements);
        if (other.isEmpty()) {
            return SetUtils.toSet(set);
        }
        // A Set argument is probed with contains for each receiver element. For example, {a, b, c}
        // minus the set {b, x} gives {a, c}, in that order.
        if (other instanceof Set) {
            LinkedHashSet filtered = new LinkedHashSet<>();
            for (Object element : set) {
                if (!((Set) other).contains(element)) {
                    filtered.add(element);
                }
            }
            return filtered;
        }
        LinkedHashSet result = new LinkedHashSet<>(set);
        result.removeAll( other);
        return result;
    }

    public static Set minusElement(Set set, Object element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        LinkedHashSet result = new LinkedHashSet<>(MapCapacity.compute(set.size()));
        // only the first occurrence of the element is dropped
        boolean removed = false;
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            // Once one match is skipped, removed stays true, so every later item is kept. For
            // example, {a, b, c} minus b gives {a, c}.
            boolean keep = !(removed == false && Intrinsics.areEqual(item, element));
            if (keep) {
                result.add(item);
            } else {
                removed = true;
            }
        }
        return result;
    }

    public static Set plus(Set set, Iterable elements) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        Number number = IterableUtils.sizeOrNull(elements);
        // Capacity is the exact sum when sizeOrNull reports a size, and twice the receiver's size
        // otherwise. A three-element set plus a four-element list passes 7 to MapCapacity.compute;
        // plus an unsized iterable, it passes 6.
        int capacity = number != null ? set.size() + number.intValue() : set.size() * 2;

        LinkedHashSet result = new LinkedHashSet<>(MapCapacity.compute(capacity));
        result.addAll( set);
        CollectionUtils.addAll((Collection)result, elements);
        return result;
    }

    public static Set plusElement(Set set, Object element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        LinkedHashSet result = new LinkedHashSet<>(MapCapacity.compute(set.size() + 1));
        result.addAll( set);
        result.add(element);
        return result;
    }
}
