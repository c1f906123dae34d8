/*
 * Implements SavedStateProvider for saved-state handles held in a lazily created view model.
 * performRestore reads this provider's entry from the SavedStateRegistry once and merges it over
 * any restored state still left. consumeRestoredStateForKey then hands out and removes one key's
 * bundle per call. saveState writes the bundles not yet consumed plus each map entry's current
 * state, then clears restored so a later performRestore reads the registry again.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.t;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateHandlesSaver implements SavedStateRegistry.SavedStateProvider {
    private final SavedStateRegistry savedStateRegistry;
    /**
     * Resolved on first getValue. performRestore calls getViewModel so the view model exists once
     * restore has happened.
     */
    private final Lazy viewModelLazy;
    private boolean restored;
    private Bundle restoredState;

    public SavedStateHandlesSaver(SavedStateRegistry savedStateRegistry, ViewModelStoreOwner viewModelStoreOwner) {
        Intrinsics.checkNotNullParameter(savedStateRegistry, "savedStateRegistry");
        Intrinsics.checkNotNullParameter(viewModelStoreOwner, "viewModelStoreOwner");
        this.savedStateRegistry = savedStateRegistry;
        this.viewModelLazy = LazyKt.lazy(new ViewModelInitializer(viewModelStoreOwner));
    }

    private SavedStateHandlesViewModel getViewModel() {
        return (SavedStateHandlesViewModel) viewModelLazy.getValue();
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle restoredState = this.restoredState;
        // Restored bundles that no one has consumed yet are copied in first, so they survive into
        // the next saved state.
        if (restoredState != null) {
            bundle.putAll(restoredState);
        }

        Iterator iterator = ((Iterable) getViewModel().getHandles().entrySet()).iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Bundle state = ((t) entry.getValue()).c().saveState();
            // Entries whose saved state equals Bundle.EMPTY are left out of the output.
            if (!Intrinsics.areEqual(state, Bundle.EMPTY)) {
                bundle.putBundle(key, state);
            }
        }

        this.restored = false;
        return bundle;
    }

    /**
     * Example: with restored keys a and b, consuming a returns a's bundle and leaves only b.
     * Consuming b then empties the bundle, so restoredState becomes null and any later call
     * returns null.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.performRestore();
        Bundle restoredBundle;
        if (this.restoredState != null) {
            restoredBundle = this.restoredState.getBundle(key);
        } else {
            restoredBundle = null;
        }

        Bundle state = this.restoredState;
        if (state != null) {
            state.remove(key);
        }

        state = this.restoredState;
        if (state != null && state.isEmpty()) {
            this.restoredState = null;
        }

        return restoredBundle;
    }

    public final void performRestore() {
        // The restored flag stops the registry from being read twice between saves.
        if (!this.restored) {
            Bundle stateBundle = this.savedStateRegistry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");
            Bundle newState = new Bundle();
            Bundle savedState = this.restoredState;
            if (savedState != null) {
                newState.putAll(savedState);
            }

            if (stateBundle != null) {
                // Registry values are added after the older state, so on a key clash the
                // registry's bundle wins.
                newState.putAll(stateBundle);
            }

            this.restoredState = newState;
            this.restored = true;
            this.getViewModel();
        }
    }
}
