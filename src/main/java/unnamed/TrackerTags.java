/*
 * Computes the prefixed logging tag once at class load and returns that same string on every call.
 * A null tag fails class initialization.
 */
package unnamed;

public abstract class TrackerTags {
    private static final String TAG;

    static {
        String tag = WorkLogger.tagWithPrefix("ConstraintTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"ConstraintTracker\")");
        TAG = tag;
    }

    public static final String getTag() {
        return TAG;
    }
}
