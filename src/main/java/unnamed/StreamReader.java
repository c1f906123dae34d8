/*
 * Contract for a source that is prepared, reports whether more data remains, reads into a format
 * holder and buffer, and seeks to a time in microseconds.
 */
package unnamed;

import java.io.IOException;

public interface StreamReader {
    void prepare() throws IOException;

    boolean hasMore();

    int readInto(dl0 formatHolder, LT buffer, int i);

    int seekTo(long timeUs);
}
