/*
 * Connects an AbhaAddressHeaderView to a plain list row built from abha_address_header_layout, and
 * it is the base of the load-more binder. Object-typed overrides cast and forward: bindViews
 * stores the row's three views on the header, resolveView then calls onResolve to show the address
 * and arm the tap handler, and unbind clears the header's state. The click, long-click and
 * position hooks are empty.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.ViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaAddressHeaderView$ViewBinder extends ViewBinder {
    public AbhaAddressHeaderView$ViewBinder(AbhaAddressHeaderView resolver) {
        super(resolver, R.layout.abha_address_header_layout, false);
    }

    /**
     * Fills headerText, downArrow and abhaAddressHeader; onResolve uses the first and third, so
     * this must run before resolveView.
     */
    protected void bindViews(AbhaAddressHeaderView resolver, android.view.View view) {
        resolver.headerText = ((android.widget.TextView) view.findViewById(R.id.abhaAddress));
        resolver.downArrow = ((android.widget.ImageView) view.findViewById(R.id.downArrow));
        resolver.abhaAddressHeader = ((android.widget.LinearLayout) view.findViewById(R.id.abhaAddressHeader));
    }

    /**
     * onResolve uses the views stored by bindViews.
     */
    protected void resolveView(AbhaAddressHeaderView resolver) {
        resolver.onResolve();
    }

    @Override
    protected void recycleView() {
        AbhaAddressHeaderView resolver = (AbhaAddressHeaderView) getResolver();
    }

    @Override
    protected void unbind() {
        // Clears state only when a resolver exists and isNullable() is true. Because TAG is
        // static, clearing it affects all headers.
        AbhaAddressHeaderView resolver = (AbhaAddressHeaderView) getResolver();
        boolean isNullable = isNullable();
        if (resolver != null && isNullable) {
            resolver.TAG = null;
            resolver.headerText = null;
            resolver.downArrow = null;
            resolver.abhaAddressHeader = null;
            resolver.mContext = null;
            resolver.abhaAddress = null;
            resolver.abhaNumber = null;
            resolver.mView = null;
            resolver.healthIdArrayList = null;
            // Detaching the resolver here turns any later unbind into a no-op.
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    protected void bindClick(AbhaAddressHeaderView resolver, android.view.View view) {
    }

    protected void bindLongClick(AbhaAddressHeaderView resolver, android.view.View view) {
    }

    protected void bindViewPosition(AbhaAddressHeaderView resolver, int position) {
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
    protected void bindClick(Object resolver, android.view.View view) {
        bindClick(((AbhaAddressHeaderView) resolver), view);
    }

    @Override
    protected void bindLongClick(Object resolver, android.view.View view) {
        bindLongClick(((AbhaAddressHeaderView) resolver), view);
    }

    @Override
    protected void bindViewPosition(Object resolver, int position) {
        bindViewPosition(((AbhaAddressHeaderView) resolver), position);
    }
}
