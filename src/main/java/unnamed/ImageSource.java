package unnamed;

import java.io.InputStream;

/**
 * Supplies an image's byte stream together with its cache key and a name.
 */
interface ImageSource {
    InputStream openStream();
    ImageCache.Entry.Key getCacheKey();
    String getName();
}
