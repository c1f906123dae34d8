/*
 * Binds the header model as an expandable parent row. The Object overloads cast the model and
 * forward to typed overloads. bindViews finds the three view fields on the plain root view,
 * resolveView then calls onResolve, and bindToggle makes a tap on the root flip the expanded
 * state. bindExpand and bindCollapse forward to the model's onExpand and onCollapse. unbind is
 * empty here, so nothing is cleared.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.ExpandableViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardAbhaAddressHeader$ExpandableViewBinder extends ExpandableViewBinder {

    public AbhaCardAbhaAddressHeader$ExpandableViewBinder(AbhaCardAbhaAddressHeader  resolver) {
        super(resolver, R.layout.abha_card_abha_address_header, false, true, true);
    }

    protected void bindToggle(AbhaCardAbhaAddressHeader resolver, android.view.View root) {
        // This listener replaces any click listener already on the root. Each tap checks
        // isExpanded at that moment, so two taps from the collapsed state give expand and then
        // collapse.
        root.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Override
    @Deprecated
    protected void bindAnimation(int width, int height, android.view.View view) {
    }

    @Override
    protected void bindParentPosition(int parentPosition) {
    }

    @Override
    protected void bindChildPosition(int childPosition) {
    }

    @Override
    @Deprecated
    protected void unbind() {
    }
    @Override
    protected void recycleView()
    {
        Object resolver = getResolver();
    }
    @Override
    protected void resolveView(Object resolver) {
        resolveView((AbhaCardAbhaAddressHeader) resolver);
    }
    protected void bindCollapse(AbhaCardAbhaAddressHeader  resolver)
    {
        // onCollapse is empty while onExpand logs the address, so expanding leaves a log line and
        // collapsing does nothing visible.
        resolver.onCollapse();
    }
    protected void bindExpand(AbhaCardAbhaAddressHeader  resolver)
    {
        resolver.onExpand();
    }
    @Override
    protected void bindLongClick(Object resolver, android.view.View root) {
        bindLongClick((AbhaCardAbhaAddressHeader) resolver, root);
    }

    @Override
    protected void bindClick(Object resolver, android.view.View root) {
        bindClick((AbhaCardAbhaAddressHeader) resolver, root);
    }

    @Override
    protected void bindViews(Object res, android.view.View root) {
        // Unlike the swipe binders, this passes root on as a plain View with no cast to a frame
        // type.
        bindViews((AbhaCardAbhaAddressHeader) res, root);
    }

    @Override
    protected void bindCollapse(Object resolver) {
        bindCollapse((AbhaCardAbhaAddressHeader) resolver);
    }

    @Override
    protected void bindExpand(Object resolver) {
        bindExpand((AbhaCardAbhaAddressHeader) resolver);
    }

    @Override
    protected void bindViewPosition(Object resolver, int pos) {
        bindViewPosition((AbhaCardAbhaAddressHeader) resolver, pos);
    }

    @Override
    protected void bindToggle(Object resolver, android.view.View root) {
        bindToggle((AbhaCardAbhaAddressHeader) resolver, root);
    }

    protected void bindViewPosition(AbhaCardAbhaAddressHeader resolver, int pos) {
    }

    protected void resolveView(AbhaCardAbhaAddressHeader resolver) {
        resolver.onResolve();
    }

    protected void bindViews(AbhaCardAbhaAddressHeader resolver, android.view.View view) {
        // Each findViewById result is cast to its field's type. A view of another type under the
        // same id would throw ClassCastException, and a missing id leaves the field null.
        resolver.headerText = (android.widget.TextView) view.findViewById(R.id.abhaAddress);
        resolver.settings = (android.widget.ImageView) view.findViewById(R.id.settings);
        resolver.abhaAddressHeader = (android.widget.LinearLayout) view.findViewById(R.id.abhaAddressHeader);
    }

    protected void bindLongClick(AbhaCardAbhaAddressHeader resolver, android.view.View view) {
    }

    protected void bindClick(AbhaCardAbhaAddressHeader resolver, android.view.View view) {
    }

}
