/*
 * Both callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package unnamed;

import android.view.View;

/**
 * An empty {@link ViewListener} implementation.
 */
public abstract class EmptyViewListener implements ViewListener {
    @Override
    public void onViewAttached(View view) {
    }

    @Override
    public void onViewDetached(View view) {
    }
}
