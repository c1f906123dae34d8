package unnamed;

/**
 * An exception that carries no stack trace.
 */
public abstract class NoStackTraceException extends Exception {
    protected static final boolean inTestRun =
        System.getProperty("surefire.test.class.path") != null;

    protected static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];

    NoStackTraceException() {
    }

    /**
     * Skips capturing the stack trace.
     *
     * @return null
     */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
