/*
 * A TargetState whose kind is always ERROR, carrying the ValueChain it was made for; the
 * constructor rejects a null target through the Kotlin parameter check, which throws.
 */
package unnamed;

public final class ErrorTargetState extends TargetState {
    private final ValueChain target;

    public ErrorTargetState(ValueChain target) {
        super();
        Intrinsics.checkNotNullParameter(target, "target");
        this.target = target;
    }

    @Override
    public TargetKind getKind() {
        return TargetKind.ERROR;
    }
}
