/*
 * A ReadableProperty that can also be written, with writes going through a PropertySetter.
 * getSetter casts the value held by the lazy getter field, which is built from a SetterProvider
 * for this property, and setValue passes the value to that setter's call method. PropertySetter
 * links back to its property and returns UnitValue.INSTANCE from invoke.
 */
package unnamed;

public final class WritableProperty extends ReadableProperty implements MutableProperty {

    /**
     * Built with LazyMode.PUBLICATION from a SetterProvider bound to this property. getSetter
     * casts its value.
     */
    private final LazyValue getter = LazyFactory.create(LazyMode.PUBLICATION, new SetterProvider(this));

    /**
     * Package-level factory that produces the same result as the public constructor.
     */
    static final PropertySetter createSetter(WritableProperty property) {
        return new PropertySetter(property);
    }

    @Override 
    public PropertySetter getSetter() { 
        return (PropertySetter) getter.getValue(); 
    }

    public void setValue(Object value) {
        getSetter().call(value);
    }

    public static final class PropertySetter extends DependencyHolder.BaseSetter implements MutableProperty.Setter {

        private final WritableProperty property;

        public PropertySetter(WritableProperty p) {
            super();
            // A null property is rejected before the field is assigned.
            ParamChecks.checkNotNull(p, "property");
            property = p;
        }
        
        @Override 
        public WritableProperty getProperty() { 
            return property; 
        }
        
        public void invokeSet(Object obj) {
            getProperty().setValue(obj);
        }

        @Override
        public Object invoke(Object obj) {
            // Performs the write, then returns UnitValue.INSTANCE as a result that carries no
            // value.
            invokeSet(obj);
            return UnitValue.INSTANCE;
        }

        @Override
        public ValueContext getReflection() {
            // The property itself serves as the reflection context.
            return getProperty();
        }
    }

    public WritableProperty(PropertyContainer container, PropertyDescriptor descriptor) {
        // Java requires super first, so null arguments reach the parent constructor before these
        // checks reject them.
        super(container, descriptor);
        ParamChecks.checkNotNull(container, "container");
        ParamChecks.checkNotNull(descriptor, "descriptor");
    }

    public WritableProperty(PropertyContainer container, String name, String signature, Object boundReceiver) {
        super(container, name, signature, boundReceiver);
        // Only container, name and signature are checked; boundReceiver may be null.
        ParamChecks.checkNotNull(container, "container");
        ParamChecks.checkNotNull(name, "name");
        ParamChecks.checkNotNull(signature, "signature");
    }
}
