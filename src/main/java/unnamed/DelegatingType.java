/*
 * Base for types that wrap a SimpleType and rebuild themselves when nullability or attributes
 * change. The generic with-methods route to the SimpleType-returning variants, and a requested
 * state that already matches returns this unchanged.
 */
package unnamed;

public abstract class DelegatingType extends TypeBase {
    private final SimpleType delegate;
    public DelegatingType(SimpleType delegate) {
        Intrinsics.i(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public TypeResult withNullability(boolean newNullability) {
        return withNullabilityFlag(newNullability);
    }

    @Override
    public TypeResult withAttributes(Attributes newAttributes) {
        return withNewAttributes(newAttributes);
    }

    @Override // unnamed.TypeBase
    public SimpleType withNullabilityFlag(boolean newNullability) {
        // A changed flag is applied to the delegate, and this type's attributes are reapplied to
        // the result so they survive the change.
        return newNullability == isMarkedNullable() ? this : getDelegate().withNullabilityFlag(newNullability).withNewAttributes(getAttributes());
    }

    @Override // unnamed.TypeBase
    public SimpleType withNewAttributes(Attributes newAttributes) {
        Intrinsics.i(newAttributes, "newAttributes");
        return newAttributes != getAttributes() ? new AttributedType(this, newAttributes) : this;
    }

    @Override // unnamed.TypeBase
    protected SimpleType getDelegate() {
        return this.delegate;
    }
}
