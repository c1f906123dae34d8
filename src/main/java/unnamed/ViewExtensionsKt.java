/*
 * Checks the view with yC0.i, then stores the lifecycle owner as a tag on the view under the key
 * er1.a.
 */
package unnamed;

import android.view.View;

public abstract class ViewExtensionsKt {
    public static final void setViewTag(View $this$viewTag, hO0 lifecycleOwner) {
        yC0.i($this$viewTag, "<this>");

        $this$viewTag.setTag( er1.a, lifecycleOwner);
    }
}
