/*
 * Builds compute-on-demand caches: createCache checks the compute callback and wraps it in a
 * SimpleCache. The static block tries to load java.lang.ClassValue and folds success into true and
 * failure into false, then discards that boolean.
 */
package unnamed;

public abstract class CacheFactory {
    static {
        Object result;
        try {
            result = ResultBox.wrap(Class.forName("java.lang.ClassValue"));
        } catch (Throwable throwable) {
            result = ResultBox.wrap(ResultFailures.createFailure(throwable));
        }
        if (ResultBox.isSuccess(result)) {
            result = Boolean.TRUE;
        }
        Object wrapped = ResultBox.wrap(result);
        if (ResultBox.isFailure(wrapped)) {
            wrapped = Boolean.FALSE;
        }
        ((Boolean) wrapped).booleanValue();
    }

    public static final ObjectResolver createCache(Callback2 compute) {
        // A null compute callback is rejected here, before any cache object exists.
        NullChecks.checkNotNullParameter(compute, "compute");
        return new SimpleCache(compute);
    }

}
