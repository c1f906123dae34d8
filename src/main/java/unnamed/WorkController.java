/*
 * Contract for starting and interrupting work by Identifier; every default method routes to one of
 * the two abstract ones, stopWork passing reason -512 and startWork passing null extras.
 */
package unnamed;

import androidx.work.WorkerParameters;

public interface WorkController {
    void startWorkWithParams(Identifier workSpecId, WorkerParameters.RuntimeExtras runtimeExtras);

    void interruptWork(Identifier workSpecId, int reason);

    default void stopWork(Identifier workSpecId) {
        interruptWork(workSpecId, -512);
    }

    default void stopWorkWithReason(Identifier workSpecId, int reason) {
        interruptWork(workSpecId, reason);
    }

    // Starts the work without runtime extras
    default void startWork(Identifier workSpecId) {
        startWorkWithParams(workSpecId, null);
    }
}
