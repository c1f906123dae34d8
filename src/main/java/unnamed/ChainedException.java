/*
 * Exception type that carries a message together with a wrapped cause.
 */
package unnamed;

public class ChainedException extends BaseException {
    private static final long serialVersionUID = 1L;

    public ChainedException(String msg, Throwable t) {
        super(msg, t);
    }
}
