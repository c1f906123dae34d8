/*
 * Describes a Java deprecation annotation whose only value argument maps the message argument name
 * to the string constant "Deprecated in Java". The map is built on first access through a lazy
 * value from the config's storage, and getAllValueArguments reads it using the property reference
 * stored in the static array.
 */
package unnamed;

import java.util.Map;

public final class DeprecatedAnnotationDescriptor extends BaseAnnotationDescriptor {
    static final ValueContext[] $$delegatedProperties = {PropertyReflection.property(new PropertyRef(DeprecatedAnnotationDescriptor.class, "allValueArguments", "getAllValueArguments()Ljava/util/Map;", 0))};
    private final LazyValue lazyValueArguments;

    public DeprecatedAnnotationDescriptor(JavaAnnotationSource javaAnnotation, ConfigSource c) {
        super(c, javaAnnotation, BuiltinNames.QualifiedNames.deprecated);
        this.lazyValueArguments = c.getStorage().createLazyValue(DeprecatedAnnotationDescriptor::deprecatedValueArguments);
    }

    static final Map deprecatedValueArguments() {
        return MapFactory.mapOf(PairFactory.pair(AnnotationMapper.INSTANCE.getMessageArgumentName(), new StringConstant("Deprecated in Java")));
    }

    @Override
    public Map getAllValueArguments() {
        return (Map) LazyValues.getValue(this.lazyValueArguments, this, $$delegatedProperties[0]);
    }
}
