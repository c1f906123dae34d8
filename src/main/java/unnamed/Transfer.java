/*
 * Holds a stream with a label, offset and length. The closed flag is volatile so other threads see
 * changes; write does nothing here.
 */
package unnamed;

import java.io.IOException;

public class Transfer {

    public final Stream stream;
    public String label;

    public long offset;
    public long length;


    public volatile boolean closed;

    public Transfer(Stream stream) {
        this.stream = stream;
    }

    public void write(Stream out, Context2 ctx) throws IOException {
    }

}
