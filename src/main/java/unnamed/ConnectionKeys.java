/*
 * Holds three keys that the static initializer creates once at class load, the third derived from
 * the second; only the first is exposed, through the single shared instance.
 */
package unnamed;

public final class ConnectionKeys {
    public static final ConnectionKeys INSTANCE = new ConnectionKeys();
    private static final KeyRegistry.Key primaryKey;
    private static final KeyRegistry.Key secondaryKey;
    private static final KeyRegistry.Key tertiaryKey;

    private ConnectionKeys() {
    }

    public final KeyRegistry.Key getPrimaryKey() {
        return ConnectionKeys.primaryKey;
    }

    static {
        KeyRegistry.Key primary = KeyRegistry.Factory.create();
        primaryKey = primary;
        // The secondary key must exist before the tertiary one, because derive takes it as input.
        KeyRegistry.Key secondary = KeyRegistry.Factory.create();
        secondaryKey = secondary;
        // derived from the secondary key
        KeyRegistry.Key tertiary = KeyRegistry.Factory.derive(secondary);
        tertiaryKey = tertiary;
    }
}
