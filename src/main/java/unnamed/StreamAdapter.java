/*
 * Concrete subclass that only forwards its holder to the base reader.
 */
package unnamed;

import java.io.IOException;

public class StreamAdapter extends StreamReaderBase {

    public StreamAdapter(InputStreamHolder raw) throws IOException {
        super(raw);
    }

}
