/*
 * Decides whether a throwable is retried: a RetryableException always is, and anything else is
 * passed to the inherited handleCause.
 */
package unnamed;

final class RetryPredicate extends ExceptionFilterBase {


    public RetryPredicate(CancellationCause argTypes, Continuation childcall) {
        super(argTypes, childcall);
    }

    @Override
    public boolean isRetryable(Throwable e) {
        if (e instanceof RetryableException) {
            return true;
        } else {
            return handleCause(e);
        }
    }
}
