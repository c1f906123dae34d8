package unnamed;

/**
 * A chain of filters that runs the filters in sequence, each on the original stack trace,
 * until one produces a stack trace of the desired depth.
 *
 * <p>If none is found, then the {@link StackTraceTrimmer} is used.
 */
public class StackTraceFilterChain implements StackTraceFilter {
    private final int depthLimit;
    private final StackTraceFilter[] filters;
    private final StackTraceTrimmer trimmer;

    public StackTraceFilterChain(int depthLimit, StackTraceFilter...filters) {
        this.depthLimit = depthLimit;
        this.filters = filters;
        trimmer = new StackTraceTrimmer(depthLimit);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {
        // A trace already within the limit is returned unchanged.
        if (stackTrace.length <= depthLimit) {
            return stackTrace;
        }

        StackTraceElement[] filtered = stackTrace;

        for (StackTraceFilter filter : filters) {
            if (filtered.length <= depthLimit) {
                break;
            }

            // Each filter gets the original trace, not the previous filter's output. Only the most
            // recent result is kept.
            filtered = filter.filter(stackTrace);
        }

        // Fallback when no filter got within depthLimit. The trimmer is built with the same limit.
        if (filtered.length > depthLimit) {
            filtered = this.trimmer.filter(filtered);
        }

        return filtered;
    }
}
