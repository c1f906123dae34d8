/*
 * Counts a Result2 as successful exactly when its error is null.
 */
package unnamed;

public abstract class ResultChecks {
    public static final boolean isSuccess(Result2 result) {
        Intrinsics.i(result, "<this>");
        return result.getError() == null;
    }
}
