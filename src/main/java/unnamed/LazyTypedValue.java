/*
 * A TypedValue over a list whose type is not fixed when it is created; getType asks the stored
 * callback for it each time, using the module given, so the type can differ per module.
 */
package unnamed;

import java.util.List;

public class LazyTypedValue extends TypedValue {
    private final Callback2 typeComputer;

    public LazyTypedValue(List value, Callback2 computeType) {
        super(value);
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(computeType, "computeType");
        this.typeComputer = computeType;
    }

    @Override
    public SignatureKind getType(Expression module) {
        Intrinsics.checkNotNullParameter(module, "module");
        // Computed on every call with no caching, so the callback runs once per getType; a result
        // that is not a SignatureKind throws ClassCastException.
        SignatureKind type = (SignatureKind) typeComputer.invoke(module);
        if (!ProcessorHolder.isArray(type) && !ProcessorHolder.isPrimitiveArray(type)) {
            ProcessorHolder.isUnsignedArray(type);
        }
        return type;
    }
}
