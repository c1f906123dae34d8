/*
 * Reverses a list in place after rejecting a null receiver; the list must support element
 * replacement.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

abstract class ListExtensionsKt extends BaseListExtensionsKt {
    public static final void reverseInPlace(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Collections.reverse(list);
    }
}
