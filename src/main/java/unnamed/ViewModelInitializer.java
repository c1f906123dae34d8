/*
 * Lazy initializer whose invoke returns the result of w.e for the captured ViewModelStoreOwner,
 * typed as SavedStateHandlesViewModel.
 */
package unnamed;

import androidx.lifecycle.w;

final class ViewModelInitializer extends Lambda implements Provider {
    final ViewModelStoreOwner viewModelStoreOwner;

    ViewModelInitializer(ViewModelStoreOwner viewModelStoreOwner) {
        super(0);
        this.viewModelStoreOwner = viewModelStoreOwner;
    }

    @Override
    public final SavedStateHandlesViewModel invoke() {
        return w.e(this.viewModelStoreOwner);
    }
}
