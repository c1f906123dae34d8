/*
 * Merges chunk tables into one table, keyed by each table's first time value and kept in insertion
 * order. add skips empty tables and duplicate keys. build concatenates the sizes, offsets,
 * durations and times arrays of the kept tables, in that order, into a single ChunkTable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableBuilder {
    private final Map entries = new LinkedHashMap();

    public void add(ChunkTable table) {
        long[] times = table.times;
        // the first time value is the key; later tables with the same key are ignored
        if (times.length <= 0 || this.entries.containsKey(times[0])) {
            return;
        }
        this.entries.put(table.times[0], table);
    }

    public ChunkTable build() {
        List sizeLists = new ArrayList();
        List offsetLists = new ArrayList();
        List durationLists = new ArrayList();
        List timeLists = new ArrayList();
        // The LinkedHashMap returns tables in the order they were added, not sorted by time; for
        // example, tables starting at 50 and then at 0 give merged times that begin with 50.
        for (ChunkTable table : (Collection<ChunkTable>) this.entries.values()) {
            sizeLists.add(table.sizes);
            offsetLists.add(table.offsets);
            durationLists.add(table.durations);
            timeLists.add(table.times);
        }
        return new ChunkTable(IntArrays.concat((int[][]) sizeLists.toArray(new int[sizeLists.size()][])), LongArrays.concat((long[][]) offsetLists.toArray(new long[offsetLists.size()][])), LongArrays.concat((long[][]) durationLists.toArray(new long[durationLists.size()][])), LongArrays.concat((long[][]) timeLists.toArray(new long[timeLists.size()][])));
    }

    /**
     * Counts the distinct tables kept, not the rows they hold.
     */
    public int size() {
        return this.entries.size();
    }
}
