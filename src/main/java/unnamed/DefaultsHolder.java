/*
 * Exposes one public integer constant, zero, assigned during class initialization.
 */
package unnamed;

public abstract class DefaultsHolder {
    public static final int zero;

    static {
        DefaultsHolder.class.getClassLoader();
        zero = 0;
    }
}
