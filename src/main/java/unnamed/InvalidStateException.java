/*
 * Final IllegalStateException subtype that carries a message and no cause.
 */
package unnamed;

public final class InvalidStateException extends IllegalStateException {
    public InvalidStateException(String message) {
        super(message);
    }
}
