/*
 * Property base that resolves its reflected form through ReflectionSupport. Type and signature
 * queries cast that reflected form to ValueProperty, and invoke just returns get().
 */
package unnamed;

public abstract class ReflectiveProperty extends ReflectedPropertyBase implements ValueProperty {
    @Override
    protected ReflectedElement computeReflected() {
        return ReflectionSupport.resolveProperty(this);
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public PropertyMember.Accessor getReflectedType() {
        // Relies on computeReflected having produced a ValueProperty; any other type fails this
        // cast.
        return ((ValueProperty) getReflected()).getReflectedType();
    }

    @Override
    public ValueProperty.Getter getReflectedSignature() {
        return ((ValueProperty) getReflected()).getReflectedSignature();
    }

    protected ReflectiveProperty() {
        // Passes nulls and zero to the base class; the reflected form is resolved later through
        // computeReflected.
        super(null, null, null, null, 0);
    }
}
