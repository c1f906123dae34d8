/*
 * Runs cleanup actions for registered objects through a ReferenceQueue. register wraps each object
 * and its action in a CleanableRef kept in a shared set. create registers the cleaner itself with
 * an empty action, then starts a daemon thread running CleanerTask over the same queue and set.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ReferenceCleaner {
    private final Set cleanables;
    private final ReferenceQueue referenceQueue;

    public static ReferenceCleaner create() {
        ReferenceCleaner cleaner = new ReferenceCleaner();
        cleaner.register(cleaner, new EmptyRunnable());
        Thread thread = new Thread(new CleanerTask(cleaner.referenceQueue, cleaner.cleanables), "MlKitCleaner");
        thread.setDaemon(true);
        thread.start();
        return cleaner;
    }

    public Cleanable register(Object object, Runnable cleanupAction) {
        CleanableRef ref = new CleanableRef(object, this.referenceQueue, this.cleanables, cleanupAction, null);
        this.cleanables.add(ref);
        return ref;
    }

    private ReferenceCleaner() {
        this.referenceQueue = new ReferenceQueue();
        // Synchronized because the set is shared with the background thread started in create.
        this.cleanables = Collections.synchronizedSet(new HashSet());
    }

    public interface Cleanable {
        void clean();
    }
}
