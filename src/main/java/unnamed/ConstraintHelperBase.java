/*
 * Reads two opt-in flags from the helper's XML attributes during init. Once attached directly to a
 * ConstraintLayout, it pushes its own visibility and elevation onto each child referenced by id.
 * The flags are only acted on at attach time; the setVisibility and setElevation overrides update
 * the helper itself and then call d(). The f override forwards its container unchanged to e.
 * Subclasses must supply measureLayout.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base helper that can pass its visibility and elevation on to the views referenced in {@link #mIds}.
 */
public abstract class ConstraintHelperBase extends ConstraintHelper {

    private boolean applyVisibility;
    private boolean applyElevation;

    public ConstraintHelperBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void f(ConstraintLayout container) {
        e(container);
    }

    public abstract void measureLayout(LayoutWidget layout, int widthSpec, int heightSpec);

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, HelperStyleable.ATTRIBUTES);
            final int count = a.getIndexCount();
            // Only attributes present in the XML are iterated, so each flag becomes true when its
            // attribute is set and stays false otherwise.
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                if (attr == HelperStyleable.APPLY_VISIBILITY) {
                    applyVisibility = true;
                } else if (attr == HelperStyleable.APPLY_ELEVATION) {
                    applyElevation = true;
                }
            }
            // The TypedArray must be recycled once read.
            a.recycle();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The ids are resolved through the parent, so nothing is applied when the parent is not a
        // ConstraintLayout.
        if ((applyVisibility || applyElevation) && getParent() instanceof ConstraintLayout) {
            ConstraintLayout container = (ConstraintLayout) getParent();
            int visibility = getVisibility();
            float elevation = getElevation();

            // mCount bounds the loop to the filled entries of mIds.
            for (int i = 0; i < mCount; i++) {
                int ref = mIds[i];
                View child = container.getViewById(ref);
                // Ids with no matching child in the container are skipped.
                if (child != null) {
                    if (applyVisibility) {
                        child.setVisibility(visibility);
                    }
                    // Elevation is added to the child's existing translationZ, so 2 plus an
                    // elevation of 4 gives 6; zero or negative elevation leaves it untouched.
                    if (applyElevation && elevation > 0) {
                        child.setTranslationZ(child.getTranslationZ() + elevation);
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        d();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        d();
    }
}
