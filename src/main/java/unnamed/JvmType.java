/*
 * Models a JVM type through three nested final subclasses: a primitive type holding a
 * JvmPrimitiveType, an array type holding its element type, and an object type holding an internal
 * name. The eight primitive types are created once as static constants and returned by static
 * getters, and the Companion instance forwards to those same getters. toString delegates to
 * JvmTypeFormatter.INSTANCE for every subclass.
 */
package unnamed;

public abstract class JvmType {

    public static final class PrimitiveType extends JvmType {
        private final JvmPrimitiveType sort;

        public PrimitiveType(JvmPrimitiveType type) {
            this.sort = type;
        }

        public final JvmPrimitiveType getPrimitiveType() {
            return this.sort;
        }
    }

    public static final class ArrayType extends JvmType {
        private final JvmType elementType;

        public ArrayType(JvmType elementType) {
            Intrinsics.i(elementType, "elementType");
            this.elementType = elementType;
        }

        public final JvmType getElementType() {
            return this.elementType;
        }
    }

    public static final class ObjectType extends JvmType {
        private final String internalName;

        public ObjectType(String internalName) {
            Intrinsics.i(internalName, "internalName");
            this.internalName = internalName;
        }

        public final String getInternalName() {
            return this.internalName;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final PrimitiveType getBooleanType() {
            return JvmType.getBooleanType();
        }

        public final PrimitiveType getCharType() {
            return JvmType.getCharType();
        }

        public final PrimitiveType getByteType() {
            return JvmType.getByteType();
        }

        public final PrimitiveType getShortType() {
            return JvmType.getShortType();
        }

        public final PrimitiveType getIntType() {
            return JvmType.getIntType();
        }

        public final PrimitiveType getFloatType() {
            return JvmType.getFloatType();
        }

        public final PrimitiveType getLongType() {
            return JvmType.getLongType();
        }

        public final PrimitiveType getDoubleType() {
            return JvmType.getDoubleType();
        }
    }

    /**
     * A single shared Companion whose getters return exactly the same objects as the static
     * getters.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Each primitive getter returns this same instance on every call, whether it is reached
     * through the class or through Companion.
     */
    private static final PrimitiveType BOOLEAN_TYPE = new PrimitiveType(JvmPrimitiveType.BOOLEAN);

    private static final PrimitiveType CHAR_TYPE = new PrimitiveType(JvmPrimitiveType.CHAR);

    private static final PrimitiveType BYTE_TYPE = new PrimitiveType(JvmPrimitiveType.BYTE);

    private static final PrimitiveType SHORT_TYPE = new PrimitiveType(JvmPrimitiveType.SHORT);

    private static final PrimitiveType INT_TYPE = new PrimitiveType(JvmPrimitiveType.INT);

    private static final PrimitiveType FLOAT_TYPE = new PrimitiveType(JvmPrimitiveType.FLOAT);

    private static final PrimitiveType LONG_TYPE = new PrimitiveType(JvmPrimitiveType.LONG);

    private static final PrimitiveType DOUBLE_TYPE = new PrimitiveType(JvmPrimitiveType.DOUBLE);

    public static final PrimitiveType getBooleanType() {
        return BOOLEAN_TYPE;
    }

    public static final PrimitiveType getCharType() {
        return CHAR_TYPE;
    }

    public static final PrimitiveType getByteType() {
        return BYTE_TYPE;
    }

    public static final PrimitiveType getShortType() {
        return SHORT_TYPE;
    }

    public static final PrimitiveType getIntType() {
        return INT_TYPE;
    }

    public static final PrimitiveType getFloatType() {
        return FLOAT_TYPE;
    }

    public static final PrimitiveType getLongType() {
        return LONG_TYPE;
    }

    public static final PrimitiveType getDoubleType() {
        return DOUBLE_TYPE;
    }

    /**
     * Public constructor that ignores its marker and delegates to the private no-argument
     * constructor, which does nothing.
     */
    public JvmType(DefaultConstructorMarker marker) {
        this();
    }

    private JvmType() {
    }

    /**
     * All subclasses share this toString, so their text form comes from JvmTypeFormatter.INSTANCE.
     */
    @Override
    public String toString() {
        return JvmTypeFormatter.INSTANCE.format(this);
    }
}
