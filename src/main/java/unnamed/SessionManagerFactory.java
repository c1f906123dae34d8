/*
 * Supplies the SessionManager held by a SessionManagerModule, fetching it from the module again on
 * every get call.
 */
package unnamed;

import com.google.firebase.perf.session.SessionManager;

public final class SessionManagerFactory implements BaseEntity {
    private final SessionManagerModule module;

    public SessionManagerFactory(SessionManagerModule module) {
        this.module = module;
    }

    public static SessionManagerFactory create(SessionManagerModule module) {
        return new SessionManagerFactory(module);
    }

    public static SessionManager provideSessionManager(SessionManagerModule module) {
        // The module's result goes through NullChecks.checkNotNull before the cast, so a null
        // manager is rejected there instead of reaching callers.
        return (SessionManager) NullChecks.checkNotNull(module.sessionManager());
    }

    @Override
    public SessionManager get() {
        return provideSessionManager(this.module);
    }
}
