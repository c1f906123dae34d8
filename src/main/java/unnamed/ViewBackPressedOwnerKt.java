/*
 * Stores a back-pressed dispatcher owner on a view as a tag under key ir1.b, so getTag with that
 * key returns it later.
 */
package unnamed;

import android.view.View;

public abstract class ViewBackPressedOwnerKt {
    public static final void setBackPressedOwner(View view, e81 onBackPressedDispatcherOwner) {
        yC0.i(view, "<this>");
        yC0.i(onBackPressedDispatcherOwner, "onBackPressedDispatcherOwner");
        view.setTag(ir1.b, onBackPressedDispatcherOwner);
    }
}
