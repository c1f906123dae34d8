/*
 * Keeps one SerializerModule per class loader in a concurrent map of weak references, so an unused
 * module can be collected and is then rebuilt on the next request.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches one instance per class loader, held through weak references.
 */
public abstract class SerializerCache {
    private static final ConcurrentMap cache;

    static {
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Returns the instance cached for the class loader of {@code type}, creating it if needed.
     */
    public static final SerializerModule serializerFor(Class type) {
        NullChecks.checkNotNullParameter(type, "<this>");
        ClassLoader kClClassLoader = ClassLoaders.safeClassLoader(type);
        ClassLoaderKey key = new ClassLoaderKey(kClClassLoader);

        Reference result = (WeakReference) cache.get(key);
        if (result != null) {
            SerializerModule serializer = (SerializerModule) result.get();
            if (serializer != null) {
                return serializer;
            }

            // remove(key, value) deletes only this cleared entry, so a newer one stored by another
            // thread survives.
            cache.remove(key, result);
        }

        SerializerModule newSerializer = SerializerModule.Companion.create(kClClassLoader);
        try {
            do {
                // putIfAbsent settles races: a live module stored first by another thread is
                // returned and newSerializer is dropped; a cleared entry is removed and the loop
                // retries.
                result = (WeakReference) cache.putIfAbsent(key, new WeakReference<>(newSerializer));
                if (result == null) {
                    break;
                }

                SerializerModule serializer = (SerializerModule) result.get();
                if (serializer != null) {
                    return serializer;
                }

                cache.remove(key, result);
            }
            while (true);
        }
        finally {
            // Clears the key's strong reference on every exit, the early return included.
            key.setStrongRef(null);
        }

        return newSerializer;
    }
}
