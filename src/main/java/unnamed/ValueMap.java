/*
 * Wraps a map with String keys. It can be created from a single Pair, as one shared empty
 * instance, or as a key-by-key copy of another ValueMap.
 */
package unnamed;

import android.util.ArrayMap;
import android.util.Pair;

import java.util.Map;
import java.util.Set;

public class ValueMap {
    /**
     * empty() returns this single shared instance every time.
     */
    private static final ValueMap EMPTY = new ValueMap(new ArrayMap<>());
    protected final Map map;

    protected ValueMap(Map map) {
        this.map = map;
    }

    public static ValueMap of(Pair value) {
        Map map = new ArrayMap();
        // The pair's first element is cast to String, so a non-String key throws
        // ClassCastException.
        map.put((String) value.first, value.second);
        return new ValueMap(map);
    }

    public static ValueMap empty() {
        return EMPTY;
    }

    /**
     * Shallow copy: a new ArrayMap holds the same keys and the same value references.
     */
    public static ValueMap copy(ValueMap map) {
        ArrayMap arrayMap = new ArrayMap();
        for (String s : (Set<String>) map.keySet()) {
            arrayMap.put(s, map.getValue(s));
        }
        return new ValueMap(arrayMap);
    }

    public Object getValue(String key) {
        return map.get(key);
    }

    public Set keySet() {
        return map.keySet();
    }

    @Override
    public final String toString() {
        return "android.hardware.camera2.CaptureRequest.setTag.CX";
    }
}
