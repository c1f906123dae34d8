/*
 * Static null checks that throw on a missing value and otherwise return or accept it.
 */
package unnamed;

public abstract class Preconditions2 {

    public static void checkSet(Object obj, @SuppressWarnings("rawtypes") Class clazz) {

        // The message uses the class's canonical name, e.g. "java.lang.String must be set".
        if (obj == null)
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
    }

    public static Object requireInstance(Object instance) {
        // Called only for its effect of throwing NullPointerException when instance is null.
        instance.getClass();
        return instance;
    }

    public static Object requireNonNull(Object obj, String description) {
        if (obj == null) throw new NullPointerException(description);
        return obj;
    }

    public static Object checkProvidesNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
