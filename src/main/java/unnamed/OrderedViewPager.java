package unnamed;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The drawing cache itself is never enabled; the toggle switches child drawing order only.
 */
public abstract class OrderedViewPager extends ViewPager {
    public OrderedViewPager(Context context) {
        super(context);
    }

    // Toggles custom child drawing order instead of the drawing cache.
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        setChildrenDrawingOrderEnabled(enabled);
    }
}
