/*
 * Turns an M02 type into its plain form by calling fK1.f with the fixed arguments false, 1 and
 * null.
 */
package unnamed;

public abstract class TypeSubstitutionKt {
    public static final M02 toPlainType(M02 $this$toPlainType) {
        return toPlainTypeImpl($this$toPlainType);
    }

    private static final M02 toPlainTypeImpl(M02 type) {
        return fK1.f(type, false, 1, null);
    }
}
