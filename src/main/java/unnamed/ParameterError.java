/*
 * An Error whose message is checked as a non-null parameter after the superclass constructor runs.
 */
package unnamed;

public final class ParameterError extends Error {
    public ParameterError(String message) {
        super(message);
        NullChecks.checkParameter(message, "message");
    }
}
