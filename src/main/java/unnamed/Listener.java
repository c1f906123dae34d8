/*
 * Callbacks for SharedItem additions and removals, and for start and stop.
 */
package unnamed;

public interface Listener {

    void onAdd(SharedItem share);

    void onRemove(SharedItem share);

    void onStart();

    void onStop();
}
