/*
 * Static access to the shared dispatcher handles. The default and unconfined handles are read from
 * their holders when this class initializes; the main and IO getters read their holders on each
 * call, so those holders load on first use.
 */
package unnamed;

public final class CoroutineDispatchers {
    public static final CoroutineDispatchers INSTANCE = new CoroutineDispatchers();
    private static final ScopeHandle defaultDispatcher = DefaultDispatcherHolder.INSTANCE;
    private static final ScopeHandle unconfinedDispatcher = UnconfinedDispatcherHolder.INSTANCE;

    private CoroutineDispatchers() {
    }

    public static final ScopeHandle getDefaultDispatcher() {
        return defaultDispatcher;
    }

    public static final MainDispatcherHandle getMainDispatcher() {
        return MainDispatcherLoader.dispatcher;
    }

    public static final ScopeHandle getIoDispatcher() {
        return IoDispatcherHolder.INSTANCE;
    }
}
