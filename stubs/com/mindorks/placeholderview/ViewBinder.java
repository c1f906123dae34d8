// Stand-in for PlaceholderView (not served): binds the generated *$ExpandableViewBinder classes into a
// RecyclerView list of expandable parents and their children.
package com.mindorks.placeholderview;

import android.view.View;

/**
 * Binds one resolver object to an item view inflated from layoutId. The generated subclass finds
 * the views, then the position, clicks and finally resolveView are bound.
 */
public abstract class ViewBinder<T, V extends View> {

    private final int layoutId;
    private final boolean nullable;
    private T resolver;
    private Object animationResolver;

    public ViewBinder(T resolver, int layoutId, boolean nullable) {
        this.resolver = resolver;
        this.layoutId = layoutId;
        this.nullable = nullable;
    }

    int getLayoutId() {
        return layoutId;
    }

    void bindView(V view, int position) {
        bindViews(resolver, view);
        bindViewPosition(resolver, position);
        bindClick(resolver, view);
        bindLongClick(resolver, view);
        resolveView(resolver);
    }

    protected T getResolver() {
        return resolver;
    }

    protected void setResolver(T resolver) {
        this.resolver = resolver;
    }

    protected void setAnimationResolver(Object animationResolver) {
        this.animationResolver = animationResolver;
    }

    /** Whether unbind may clear the resolver's fields. */
    protected boolean isNullable() {
        return nullable;
    }

    protected abstract void resolveView(T resolver);

    protected abstract void bindViews(T resolver, V itemView);

    protected abstract void bindViewPosition(T resolver, int position);

    protected abstract void bindClick(T resolver, V itemView);

    protected abstract void bindLongClick(T resolver, V itemView);

    protected abstract void unbind();

    protected abstract void recycleView();
}
