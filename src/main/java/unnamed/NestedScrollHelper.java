package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps nested-scroll axes separately for type 0 (touch) and type 1 (non-touch).
 */
public class NestedScrollHelper {

    private int touchAxes;
    private int nonTouchAxes;

    public NestedScrollHelper(ViewGroup view) {
    }

    public int getNestedScrollAxes() {
        // Reports the union of both, e.g. axes 2 and 1 give 3.
        return this.touchAxes | this.nonTouchAxes;
    }

    public void acceptNestedScroll(View child, View target, int axes) {
        this.acceptNestedScrollType(child, target, axes, 0);
    }

    public void acceptNestedScrollType(View child, View target, int axes, int type) {
        // Any type other than 1 counts as touch.
        if (type == 1) {
            this.nonTouchAxes = axes;
        } else {
            this.touchAxes = axes;
        }
    }

    public void stopNestedScroll(View target) {
        this.stopNestedScrollType(target, 0);
    }

    public void stopNestedScrollType(View target, int type) {
        if (type == 1) {
            this.nonTouchAxes = 0;
        } else {
            this.touchAxes = 0;
        }
    }

}
