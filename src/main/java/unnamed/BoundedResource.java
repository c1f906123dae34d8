/*
 * Loads the fixed start-to-end range from a ResourceSource, offering a checked load and an
 * unchecked load that wraps it.
 */
package unnamed;

import java.io.IOException;

public class BoundedResource implements Options, Loader {

    final int start;
    final int end;
    final ResourceSource source;

    BoundedResource(int start, int end, ResourceSource source) {
        this.start = start;
        this.end = end;
        this.source = source;
    }

    @Override
    public AsnPrimitive loadOrThrow() throws IOException {
        return source.openRange(start, end);
    }

    @Override
    public AsnPrimitive load() {
        try {
            return loadOrThrow();
        } catch (IOException e) {
            // Only the IOException's message is passed into the unchecked exception.
            throw new UncheckedLoadException(
                    e.getMessage()
            );
        }
    }
}
