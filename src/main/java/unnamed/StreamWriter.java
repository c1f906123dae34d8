/*
 * Abstract writer that emits content to a ByteSink, with a shared static instance slot.
 */
package unnamed;

import java.io.IOException;

public abstract class StreamWriter {
    public static StreamWriter instance;

    public abstract void write(ByteSink byteSink) throws IOException;
}
