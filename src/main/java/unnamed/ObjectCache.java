/*
 * Process-wide singleton mapping uid strings to CacheEntry values through one LruCache built with
 * 10485760 (0x100000 * 10). A null uid reads as null and is ignored on put.
 */
package unnamed;

public class ObjectCache {
    private static final ObjectCache INSTANCE = new ObjectCache();

    private final LruCache cache;

    ObjectCache() {
        cache = new LruCache(0x100000 * 10);
    }

    public static ObjectCache getInstance() {
        return INSTANCE;
    }

    public CacheEntry get(String objectUid) {
        return objectUid == null ? null : (CacheEntry) cache.get(objectUid);
    }

    public void put(String objectUid, CacheEntry stampMarker) {
        if (objectUid == null)
            return;
        cache.put(objectUid, stampMarker);
    }
}
