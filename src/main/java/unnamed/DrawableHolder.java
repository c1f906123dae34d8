/*
 * Holds a required non-null Drawable, lets callers warm up its bitmap before drawing, and hands
 * out a fresh copy built from the drawable's constant state when it has one.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class DrawableHolder implements ContentHolder, Preparable {
    protected final Drawable drawable;

    public DrawableHolder(Drawable drawable) {
        this.drawable = (Drawable) NullChecks.checkNotNull(drawable);
    }

    @Override
    public void prepare() {
        Drawable current = this.drawable;
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable) current).getBitmap().prepareToDraw();
        } else if (current instanceof AnimatedBitmapDrawable) {
            ((AnimatedBitmapDrawable) current).getBitmap().prepareToDraw();
        }
    }

    /**
     * Without a constant state no copy can be made, so every caller gets back the same held
     * instance.
     */
    @Override
    public final Drawable get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        if (constantState == null) {
            return this.drawable;
        }
        return constantState.newDrawable();
    }
}
