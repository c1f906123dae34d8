/*
 * Passes the stream holder straight to StreamWrapper and adds no behaviour of its own.
 */
package unnamed;

public class DefaultStreamWrapper extends StreamWrapper {

    public DefaultStreamWrapper(InputStreamHolder streamHolder) {
        super(streamHolder);
    }

}
