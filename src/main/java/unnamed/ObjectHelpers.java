/*
 * Null-tolerant equality (identical references, or a non-null a that equals b) and varargs hashing
 * through Arrays.hashCode.
 */
package unnamed;

import java.util.Arrays;

public abstract class ObjectHelpers extends ObjectHelpersBase {
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... objects) {
        return Arrays.hashCode(objects);
    }
}
