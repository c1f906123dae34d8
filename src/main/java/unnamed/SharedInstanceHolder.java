/*
 * Stateless singleton: the private constructor leaves INSTANCE as the sole instance.
 */
package unnamed;

public final class SharedInstanceHolder {

    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();

    private SharedInstanceHolder() {
    }
}
