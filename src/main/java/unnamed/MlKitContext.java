/*
 * Keeps one process-wide ML Kit component registry behind a lock. initialize or
 * initializeWithExecutor must run once before getInstance. They find registrar class names through
 * the manifest entries for MlKitComponentDiscoveryService, add the application Context and the new
 * object as ready instances, build the registry on the given executor and initialize its
 * components. get then resolves components from that registry as long as this object is the
 * registered instance.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import java.util.List;
import java.util.concurrent.Executor;

public class MlKitContext {
    private ComponentRegistry componentRuntime;
    private static MlKitContext instance;
    /**
     * Guards both reads and the single write of instance, so initialization and lookup never
     * interleave.
     */
    private static final Object lock = new Object();

    private MlKitContext() {
    }

    public static MlKitContext getInstance() {
        synchronized (lock) {
            // Calling this before initialization throws IllegalStateException with this message.
            Preconditions.checkState(instance != null, "MlKitContext has not been initialized");
            return (MlKitContext) Preconditions.checkNotNull(instance);
        }
    }

    public static MlKitContext initialize(Context context) {
        MlKitContext mlKitContextInitialize;
        // Java monitors are reentrant, so initializeWithExecutor can take lock again while it is
        // held here; component tasks then run on the main thread.
        synchronized (lock) {
            mlKitContextInitialize = initializeWithExecutor(context, TaskExecutors.MAIN_THREAD);
        }
        return mlKitContextInitialize;
    }

    public static MlKitContext initializeWithExecutor(Context context, Executor taskExecutor) {
        MlKitContext mlKitContext;
        synchronized (lock) {
            // A second initialization throws instead of replacing the existing registry.
            Preconditions.checkState(instance == null, "MlKitContext is already initialized");
            MlKitContext newContext = new MlKitContext();
            // Published before the registry is built, so instance already holds the new object
            // while components initialize.
            instance = newContext;
            Context applicationContext = getApplicationContextOrSelf(context);
            List<String> serviceClassNamesFromManifest = RegistrarDiscovery.forService(applicationContext, MlKitComponentDiscoveryService.class).findRegistrarNames();
            newContext.componentRuntime = ComponentRegistry.builder(taskExecutor).addRegistrarNames(serviceClassNamesFromManifest).addComponent(ComponentSpec.ofInstance(applicationContext, Context.class)).addComponent(ComponentSpec.ofInstance(newContext, MlKitContext.class)).build();
            newContext.componentRuntime.initializeComponents(true);
            mlKitContext = instance;
        }
        return mlKitContext;
    }

    /**
     * Prefers the application context so a passed Activity is not kept alive; falls back to the
     * given context when that returns null.
     */
    private static Context getApplicationContextOrSelf(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }

    public Object get(Class cls) {
        // Only the object currently stored in instance may resolve components.
        Preconditions.checkState(instance == this, "MlKitContext has been deleted");
        Preconditions.checkNotNull(this.componentRuntime);
        return this.componentRuntime.get(cls);
    }

    public Context getApplicationContext() {
        return (Context) get(Context.class);
    }
}
