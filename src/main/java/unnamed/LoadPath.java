/*
 * Tries a list of decode paths in order and returns the first non-null resource. Every
 * GlideException thrown along the way is collected in a list borrowed from a pool. When no path
 * succeeds, it throws a GlideException that carries a failure message naming the data, resource
 * and transcode classes plus a copy of the collected exceptions. load returns the borrowed list to
 * the pool in a finally block, whether decoding succeeds or fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that wraps a list of {@link DecodePath}s for a given resource class to attempt fallbacks.
 *
 * @param <Data>         The type of data the load may translate.
 */
public class LoadPath<Data, ResourceType, Transcode> {
    /**
     * Built once in the constructor; for example, InputStream, Bitmap and Drawable give "Failed
     * LoadPath{InputStream->Bitmap->Drawable}".
     */
    private final String failureMessage;
    private final List<? extends DecodePath<Data, ResourceType, Transcode>> decodePaths;
    private final Pool<List<Throwable>> pool;
    private final Class<Data> dataClass;

    public LoadPath(
            Class<Data> dataClass,
            Class<ResourceType> resourceClass,
            Class<Transcode> transcodeClass,
            List<DecodePath<Data, ResourceType, Transcode>> decodePaths,
            Pool<List<Throwable>> pool
                   ) {
        this.dataClass = dataClass;
        this.pool = pool;
        // The list must not be null; it is stored as given and read only in order.
        this.decodePaths = Preconditions2.checkNotNull(decodePaths);
        failureMessage = "Failed LoadPath{" + dataClass.getSimpleName() + "->"
                + resourceClass.getSimpleName() + "->"
                + transcodeClass.getSimpleName() + "}";
    }

    private Resource tryDecodePaths(
            com.bumptech.glide.load.data.a rewinder,
            Options options,
            int width,
            int height,
            DecodePath.DecodeCallback decodeCallback,
            List exceptions)
            throws GlideException {

        int size = decodePaths.size();
        Resource result = null;
        for (int i = 0; i < size; i++) {
            DecodePath decodePath = decodePaths.get(i);
            try {
                // A path can fail by throwing, which is recorded, or by returning null, which is
                // not recorded; either way the next path is tried. The first non-null result ends
                // the loop.
                result = decodePath.decode(rewinder, width, height, options, decodeCallback);
            } catch (GlideException e) {
                exceptions.add(e);
            }
            if (result != null) {
                break;
            }
        }

        if (result == null) {
            // The exceptions are copied because the list itself goes back to the pool once load
            // finishes.
            throw new GlideException(failureMessage, new ArrayList<>(exceptions));
        }

        return result;
    }

    public Resource load(com.bumptech.glide.load.data.a rewinder, Options options, int width,
                         int height, DecodePath.DecodeCallback decodeCallback) throws GlideException {
        List<Throwable> throwables = Preconditions2.checkNotNullAcquired(pool.acquire());
        try {
            return tryDecodePaths(rewinder, options, width, height, decodeCallback, throwables);
        } finally {
            // Runs even when tryDecodePaths throws, so the borrowed list always returns to the
            // pool.
            pool.release(throwables);
        }
    }

    @Override
    public String toString() {
        return "LoadPath{"
                + "decodePaths=" + Arrays.toString(decodePaths.toArray())
                + '}';
    }
}
