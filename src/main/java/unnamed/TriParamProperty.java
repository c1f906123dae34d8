/*
 * A property whose setter takes three arguments, built lazily and then reused. A call to
 * Setter.invoke passes to invokeOwner, then to the property's invokeSetter, which calls the
 * setter's inherited call with the same three arguments. invoke then returns Unit.
 */
package unnamed;

public final class TriParamProperty extends TriPropertyBase implements MutableTriPropertyRef, SettableTriProperty {
    /**
     * PUBLICATION mode allows several threads to build a Setter at once, but all of them see the
     * single value that is published first.
     */
    private final Lazy setter = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SetterProvider(this));

    public TriParamProperty(PropertyContainer container, Result2 descriptor) {
        // Java requires the super call first, so the null checks run only after the base class has
        // received the arguments.
        super(container, descriptor);
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
    }

    /**
     * Builds a new Setter bound to the given property, independent of the cached one.
     */
    static final Setter createSetter(TriParamProperty property) {
        return new Setter(property);
    }

    @Override
    public Setter getSetter() {
        return (Setter) this.setter.getValue();
    }

    public void invokeSetter(Object obj, Object obj2, Object obj3) {
        getSetter().call(obj, obj2, obj3);
    }

    public static final class Setter extends MutablePropertyImpl.SetterBase implements SettableTriProperty.SetterFunction, TriFunction {
        private final TriParamProperty property;

        public Setter(TriParamProperty property) {
            Intrinsics.checkNotNullParameter(property, "property");
            this.property = property;
        }

        @Override
        public TriParamProperty getProperty() {
            return this.property;
        }

        public void invokeOwner(Object obj, Object obj2, Object obj3) {
            getProperty().invokeSetter(obj, obj2, obj3);
        }

        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            // The work happens through invokeOwner; Unit is returned so the call fits the function
            // interface.
            invokeOwner(obj, obj2, obj3);
            return Unit.INSTANCE;
        }

        @Override
        public ValueContext asPropertyRef() {
            return getProperty();
        }
    }
}
