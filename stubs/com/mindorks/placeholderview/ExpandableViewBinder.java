// Stand-in for PlaceholderView (not served): binds the generated *$ExpandableViewBinder classes into a
// RecyclerView list of expandable parents and their children.
package com.mindorks.placeholderview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder that is either a parent, whose item view toggles its children in and out of the list,
 * or a child of one. A single-top parent collapses the other parents when it expands.
 */
public abstract class ExpandableViewBinder<T, V extends View> extends ViewBinder<T, V> {

    private final boolean singleTop;
    private final List<ExpandableViewBinder<?, ?>> children = new ArrayList<>();
    private ExpandablePlaceHolderView placeHolderView;
    private ExpandableViewBinder<?, ?> parent;
    private boolean expanded;

    /** Whether a binder is a parent or a child follows from how it is added to the view. */
    public ExpandableViewBinder(T resolver, int layoutId, boolean nullable, boolean isParent, boolean isSingleTop) {
        super(resolver, layoutId, nullable);
        this.singleTop = isSingleTop;
    }

    void attach(ExpandablePlaceHolderView placeHolderView, ExpandableViewBinder<?, ?> parent) {
        this.placeHolderView = placeHolderView;
        this.parent = parent;
    }

    ExpandableViewBinder<?, ?> getParentBinder() {
        return parent;
    }

    List<ExpandableViewBinder<?, ?>> getChildren() {
        return children;
    }

    boolean isSingleTop() {
        return singleTop;
    }

    /** Changes the state and tells the subclass; the list is updated by the caller. */
    void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            if (expanded) {
                bindExpand(getResolver());
            } else {
                bindCollapse(getResolver());
            }
        }
    }

    @Override
    void bindView(V view, int position) {
        super.bindView(view, position);
        if (parent == null) {
            bindParentPosition(placeHolderView.parentPosition(this));
            bindToggle(getResolver(), view);
        } else {
            bindChildPosition(parent.children.indexOf(this));
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (parent == null && placeHolderView != null) {
            placeHolderView.expandBinder(this);
        }
    }

    public void collapse() {
        if (parent == null && placeHolderView != null) {
            placeHolderView.collapseBinder(this);
        }
    }

    protected abstract void bindToggle(T resolver, V view);

    protected abstract void bindExpand(T resolver);

    protected abstract void bindCollapse(T resolver);

    protected abstract void bindParentPosition(int parentPosition);

    protected abstract void bindChildPosition(int childPosition);

    /** @deprecated expanding is not animated; this is not called. */
    @Deprecated
    protected void bindAnimation(int sign, int itemCount, View view) {
    }
}
