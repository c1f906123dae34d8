/*
 * Table of long slots: insert a key with a slot, look up by hash, step between indexes, release an
 * id, clear.
 */
package unnamed;

interface SlotTable {
    void clear();

    boolean insert(Key key, long slot);

    ImmutableList lookup(long hash);

    long nextIndex(long index);

    long prevIndex(long index);

    void release(long id);
}
