/*
 * Returns a TagValue per object from a static map guarded by one lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class ValueRegistry2 {
    private static final Object lock = new Object();
    private static final Map registry = new HashMap();

    public static TagValue get(Object obj) {
        TagValue val;
        synchronized (lock) {
            val = (TagValue) registry.get(obj);
        }
        // A missing key and a stored null both yield DEFAULT.
        return val == null ? TagValue.DEFAULT : val;
    }
}
