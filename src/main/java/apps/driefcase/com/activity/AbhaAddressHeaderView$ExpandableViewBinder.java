/*
 * Connects an AbhaAddressHeaderView to an expandable list row built from
 * abha_address_header_layout. Object-typed overrides cast the resolver and forward to typed
 * overloads. bindViews fills the three view fields, resolveView runs onResolve, and bindToggle
 * makes the toggle view switch the row between expanded and collapsed. Expanding reaches the
 * header's onExpand, which logs the address, and collapsing reaches onCollapse, which does
 * nothing; unbind here clears no state.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.ExpandableViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaAddressHeaderView$ExpandableViewBinder extends ExpandableViewBinder {
    public AbhaAddressHeaderView$ExpandableViewBinder(AbhaAddressHeaderView resolver) {
        super(resolver, R.layout.abha_address_header_layout, false, true, true);
    }

    protected void bindViews(AbhaAddressHeaderView resolver, android.view.View view) {
        // These lookups must run before resolveView, because onResolve sets text on headerText and
        // a listener on abhaAddressHeader.
        resolver.headerText = ((android.widget.TextView) view.findViewById(R.id.abhaAddress));
        resolver.downArrow = ((android.widget.ImageView) view.findViewById(R.id.downArrow));
        resolver.abhaAddressHeader = ((android.widget.LinearLayout) view.findViewById(R.id.abhaAddressHeader));
    }

    protected void resolveView(AbhaAddressHeaderView resolver) {
        resolver.onResolve();
    }

    @Override
    protected void recycleView() {
        AbhaAddressHeaderView resolver = (AbhaAddressHeaderView) getResolver();
    }

    protected void bindClick(AbhaAddressHeaderView resolver, android.view.View view) {
    }

    /**
     * Each tap checks isExpanded() and calls the opposite action, so taps alternate: the first tap
     * expands a collapsed row and the next collapses it. The resolver argument is not used.
     */
    protected void bindToggle(AbhaAddressHeaderView resolver, android.view.View toggleView) {
        toggleView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    protected void bindViewPosition(AbhaAddressHeaderView resolver, int position) {
    }

    protected void bindLongClick(AbhaAddressHeaderView resolver, android.view.View view) {
    }

    @Override
    protected void bindViews(Object resolver, android.view.View view) {
        bindViews(((AbhaAddressHeaderView) resolver), ((android.view.View) view));
    }

    @Override
    protected void resolveView(Object resolver) {
        resolveView(((AbhaAddressHeaderView) resolver));
    }

    @Override
    protected void bindToggle(Object resolver, android.view.View toggleView) {
        bindToggle(((AbhaAddressHeaderView) resolver), toggleView);
    }

    /**
     * Runs when the row expands; onExpand only writes a log line that contains the address.
     */
    protected void bindExpand(AbhaAddressHeaderView resolver) {
        resolver.onExpand();
    }

    /**
     * onCollapse has an empty body, so collapsing has no effect on the header.
     */
    protected void bindCollapse(AbhaAddressHeaderView resolver) {
        resolver.onCollapse();
    }

    @Override
    @Deprecated
    protected void bindAnimation(int mSign, int itemCount, android.view.View view) {
    }

    @Override
    protected void bindParentPosition(int position) {
    }

    @Override
    protected void bindChildPosition(int position) {
    }

    @Override
    protected void bindCollapse(Object resolver) {
        bindCollapse(((AbhaAddressHeaderView) resolver));
    }

    @Override
    protected void bindExpand(Object resolver) {
        bindExpand(((AbhaAddressHeaderView) resolver));
    }

    @Override
    protected void bindViewPosition(Object resolver, int position) {
        bindViewPosition(((AbhaAddressHeaderView) resolver), position);
    }

    @Override
    protected void bindClick(Object resolver, android.view.View view) {
        bindClick(((AbhaAddressHeaderView) resolver), view);
    }

    @Override
    protected void bindLongClick(Object resolver, android.view.View view) {
        bindLongClick(((AbhaAddressHeaderView) resolver), view);
    }

    @Override
    @Deprecated
    protected void unbind() {
    }
}
