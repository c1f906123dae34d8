/*
 * Supplies empty bodies for four KR1 callbacks so subclasses override only those they need.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class EmptyTarget implements KR1 {
    @Override
    public void e(Drawable errorDrawable) {

    }

    @Override
    public void c(Drawable placeholder) {

    }

    @Override
    public void h(Drawable placeholder) {

    }

    @Override
    public void onDestroy() {

    }
}
