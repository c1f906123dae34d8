/*
 * Unchecked exception that carries a checked cause, so the cause can pass through methods that do
 * not declare it.
 */
package unnamed;

public class CheckedWrapperException extends RuntimeException {
    public CheckedWrapperException(String message, Throwable checkedException) {
        super(message, checkedException);
	}
}
