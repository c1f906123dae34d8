/*
 * Tracks which nested-scroll axes are currently accepted, keeping touch and non-touch scrolls
 * apart so that ending one leaves the other's axes in place. Accepting records the axes for the
 * given type, stopping sets them to zero, and getNestedScrollAxes reports the union of both. Calls
 * without a type count as touch. The constructor ignores its view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public class NestedScrollHelper {

    private int touchAxes;
    private int nonTouchAxes;

    public NestedScrollHelper(ViewGroup view) {
    }

    public int getNestedScrollAxes() {
        // Example: touch axes 2 and non-touch axes 1 combine to 3.
        return this.touchAxes | this.nonTouchAxes;
    }

    public void acceptNestedScroll(View child, View target, int axes) {
        this.acceptNestedScrollType(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    public void acceptNestedScrollType(View child, View target, int axes, int type) {
        // Any type other than TYPE_NON_TOUCH counts as touch.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            this.nonTouchAxes = axes;
        } else {
            this.touchAxes = axes;
        }
    }

    public void stopNestedScroll(View target) {
        this.stopNestedScrollType(target, ViewCompat.TYPE_TOUCH);
    }

    public void stopNestedScrollType(View target, int type) {
        // As in acceptNestedScrollType, any type other than TYPE_NON_TOUCH clears the touch axes.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            this.nonTouchAxes = 0;
        } else {
            this.touchAxes = 0;
        }
    }

}
