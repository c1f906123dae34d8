/*
 * Unchecked exception that carries a message and, optionally, the cause it wraps.
 */
package unnamed;

public class RuntimeWrapperException extends RuntimeException {
    public RuntimeWrapperException(String message) {
        super(message);
    }

    public RuntimeWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
