// Stand-in for PlaceholderView (not served): binds the generated *$ExpandableViewBinder classes into a
// RecyclerView list of expandable parents and their children.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of parent items, each followed by its children while it is expanded. A resolver
 * object is shown through its generated <resolver class>$ExpandableViewBinder, found by name.
 */
public class ExpandablePlaceHolderView extends RecyclerView {

    private final List<ExpandableViewBinder<?, ?>> parents = new ArrayList<>();
    private final List<ExpandableViewBinder<?, ?>> shown = new ArrayList<>();

    public ExpandablePlaceHolderView(Context context) {
        this(context, null);
    }

    public ExpandablePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new BinderAdapter());
    }

    public <T> ExpandablePlaceHolderView addView(T parentResolver) {
        ExpandableViewBinder<?, ?> binder = binderFor(parentResolver);
        binder.attach(this, null);
        parents.add(binder);
        refresh();
        return this;
    }

    public <T> ExpandablePlaceHolderView addChildView(T parentResolver, T childResolver) {
        ExpandableViewBinder<?, ?> parent = findParent(parentResolver);
        ExpandableViewBinder<?, ?> child = binderFor(childResolver);
        child.attach(this, parent);
        parent.getChildren().add(child);
        refresh();
        return this;
    }

    public <T> void expand(T parentResolver) {
        expandBinder(findParent(parentResolver));
    }

    int parentPosition(ExpandableViewBinder<?, ?> binder) {
        return parents.indexOf(binder);
    }

    void expandBinder(ExpandableViewBinder<?, ?> binder) {
        if (binder.isSingleTop()) {
            for (ExpandableViewBinder<?, ?> other : parents) {
                if (other != binder) {
                    other.setExpanded(false);
                }
            }
        }
        binder.setExpanded(true);
        refresh();
    }

    void collapseBinder(ExpandableViewBinder<?, ?> binder) {
        binder.setExpanded(false);
        refresh();
    }

    private ExpandableViewBinder<?, ?> findParent(Object parentResolver) {
        for (ExpandableViewBinder<?, ?> binder : parents) {
            if (binder.getResolver() == parentResolver) {
                return binder;
            }
        }
        throw new IllegalArgumentException("Parent view does not exist in the ExpandablePlaceHolderView");
    }

    private static ExpandableViewBinder<?, ?> binderFor(Object resolver) {
        Class<?> type = resolver.getClass();
        try {
            Class<?> binderClass = Class.forName(type.getName() + "$ExpandableViewBinder", true, type.getClassLoader());
            return (ExpandableViewBinder<?, ?>) binderClass.getConstructor(type).newInstance(resolver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No ExpandableViewBinder for " + type.getName(), e);
        }
    }

    private void refresh() {
        shown.clear();
        for (ExpandableViewBinder<?, ?> parent : parents) {
            shown.add(parent);
            if (parent.isExpanded()) {
                shown.addAll(parent.getChildren());
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    private static final class Holder extends RecyclerView.ViewHolder {

        private ExpandableViewBinder<?, ?> binder;

        Holder(View itemView) {
            super(itemView);
        }
    }

    private final class BinderAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemViewType(int position) {
            return shown.get(position).getLayoutId();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int layoutId) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onBindViewHolder(Holder holder, int position) {
            holder.binder = shown.get(position);
            ((ExpandableViewBinder) holder.binder).bindView(holder.itemView, position);
        }

        @Override
        public void onViewRecycled(Holder holder) {
            if (holder.binder != null) {
                holder.binder.recycleView();
                holder.binder = null;
            }
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
