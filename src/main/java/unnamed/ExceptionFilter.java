/*
 * Contract that tests whether an object is accepted and whether a throwable is retryable.
 */
package unnamed;

public interface ExceptionFilter extends ErrorMatcherBase {
    boolean accepts(Object obj);

    boolean isRetryable(Throwable throwable);
}
