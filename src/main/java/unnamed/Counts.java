/*
 * Keeps an int-keyed map of Integer counts, plus a size and timestamp that callers set directly.
 * getValueOrZero boxes the key and treats a missing entry as 0. Record is an immutable tuple of
 * id, offset, flags and length.
 */
package unnamed;

import java.util.HashMap;

public final class Counts {
    public int size;
    public long timestamp;
    public HashMap lookup;

    public final int getSize() {
        return size;
    }

    public final int getValueOrZero(int key) {
        Integer count = (Integer) lookup.get(key);
        return count == null ? 0 : count;
    }

    public Counts() {
        lookup = new HashMap();
    }

    public static final class Record {
        public final int id;
        public final int offset;
        public final short flags;
        public final int length;

        public Record(int id, int offset, short flags, int length) {
            this.id = id;
            this.offset = offset;
            this.flags = flags;
            this.length = length;
        }
    }
}
