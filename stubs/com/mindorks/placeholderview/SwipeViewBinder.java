// Stand-in for PlaceholderView (not served): no app code shows swipe cards; these are the types the
// generated *$SwipeViewBinder / *$DirectionalViewBinder classes extend and name.
package com.mindorks.placeholderview;

/**
 * Binds a resolver to a swipe card and reports the card's swipes to the subclass.
 */
public abstract class SwipeViewBinder<T, V extends SwipePlaceHolderView.FrameView,
        P extends SwipePlaceHolderView.SwipeOption, Q extends SwipeDecor> extends ViewBinder<T, V> {

    public SwipeViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    protected abstract void bindSwipeView(V swipeView);

    protected abstract void bindSwipeIn(T resolver);

    protected abstract void bindSwipeOut(T resolver);

    protected abstract void bindSwipeHead(T resolver);

    protected abstract void bindSwipeInState();

    protected abstract void bindSwipeOutState();

    protected abstract void bindSwipeCancelState();
}
