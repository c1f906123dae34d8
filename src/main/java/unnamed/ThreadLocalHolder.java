/*
 * Creates four ThreadLocal slots once when the class loads; isEnabled reports a flag fixed at
 * false.
 */
package unnamed;

public abstract class ThreadLocalHolder {

    private static final boolean enabled = false;
    private static final ThreadLocal[] locals = new ThreadLocal[4];

    static {
        for (int i = 0; i < 4; i++) {
            locals[i] = new ThreadLocal();
        }
    }

    public static final boolean isEnabled() {
        return enabled;
    }
}
