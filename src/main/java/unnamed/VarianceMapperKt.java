/*
 * Maps each TypeVariance constant to its ProjectionKind: invariant to INV, in to IN, out to OUT.
 */
package unnamed;

public abstract class VarianceMapperKt {

    public static final ProjectionKind toProjectionKind(TypeVariance variance) {
        Intrinsics.checkNotNullParameter(variance, "<this>");
        switch (variance) {
            case INVARIANT:
                return ProjectionKind.INV;
            case IN_VARIANCE:
                return ProjectionKind.IN;
            case OUT_VARIANCE:
                return ProjectionKind.OUT;
            default:
                // Any constant outside the three handled cases throws instead of returning a
                // value.
                throw new NoWhenBranchMatchedException();
        }
    }
}
