// Stand-in for PlaceholderView (not served): no app code shows swipe cards; these are the types the
// generated *$SwipeViewBinder / *$DirectionalViewBinder classes extend and name.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A stack of swipeable cards; the stand-in holds none.
 */
public class SwipePlaceHolderView extends FrameLayout {

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame one card is shown in. */
    public static class FrameView extends FrameLayout {

        public FrameView(Context context) {
            super(context);
        }
    }

    /** How a card may be swiped. */
    public static class SwipeOption {
    }
}
