package unnamed;

public abstract class CacheFactory {
    static {
        Object result;
        try {
            ResultBox.Companion companion = ResultBox.COMPANION;
            result = ResultBox.wrap(Class.forName("java.lang.ClassValue"));
        } catch (Throwable throwable) {
            ResultBox.Companion companion = ResultBox.COMPANION;
            result = ResultBox.wrap(ResultFailures.createFailure(throwable));
        }
        if (ResultBox.isSuccess(result)) {
            Class classValueClass = (Class) result;
            result = Boolean.TRUE;
        }
        Object wrapped = ResultBox.wrap(result);
        Boolean fallback = Boolean.FALSE;
        if (ResultBox.isFailure(wrapped)) {
            wrapped = fallback;
        }
        ((Boolean) wrapped).booleanValue();
    }

    public static final ObjectResolver createCache(Callback2 compute) {
        NullChecks.checkNotNullParameter(compute, "compute");
        return new SimpleCache(compute);
    }

}
