/*
 * Converts between lists of Bundle and other objects with a caller-supplied Transformer, applied
 * to each element in list order.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BundleUtils {
    public static ReadOnlyList fromBundleList(Transformer transformer, List list) {
        ReadOnlyList.Builder builder = ReadOnlyList.builder();

        for (int i = 0; i < list.size(); i++) {
            // Each element is cast to Bundle before Checks.checkNotNull, so a non-Bundle element
            // throws ClassCastException.
            builder.add(transformer.apply((Bundle) Checks.checkNotNull((Bundle) list.get(i))));
        }

        return builder.build();
    }

    public static ArrayList toBundleList(Collection collection, Transformer transformer) {
        ArrayList<Object> bundles = new ArrayList<>(collection.size());
        for (Object item : collection) {
            // The cast requires the transformer to return a Bundle or null for every item.
            bundles.add((Bundle) transformer.apply(item));
        }

        return bundles;
    }
}
