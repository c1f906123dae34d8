/*
 * Binds AbhaCardAbhaAddressChild as an expandable list entry. It copies the card's seven views
 * into the item's fields, then lets the item's onResolve attach its click handlers and show the
 * card. Expand and collapse events go to the item's onExpand and onCollapse, and a click on the
 * toggle view switches between the two states. Its unbind does nothing, so the item keeps its
 * views and data after the binder is done.
 */
package apps.driefcase.com.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.ExpandableViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardAbhaAddressChild$ExpandableViewBinder extends ExpandableViewBinder<AbhaCardAbhaAddressChild, View> {

    public AbhaCardAbhaAddressChild$ExpandableViewBinder(AbhaCardAbhaAddressChild resolver) {
        super(resolver, R.layout.abha_card_abha_address_child, false,true, true);
    }

    protected void bindViews(AbhaCardAbhaAddressChild resolver, View view) {
        // onResolve dereferences these fields, so they have to be filled before resolveView runs;
        // an ID missing from the layout leaves its field null.
        resolver.abhaCard = (ImageView) view.findViewById(R.id.abhaCard);
        resolver.tvSaveToDocument = (TextView) view.findViewById(R.id.tvSaveToDocument);
        resolver.saveToHL = (LinearLayout) view.findViewById(R.id.saveToHL);
        resolver.imgShare = (ImageView) view.findViewById(R.id.imgShare);
        resolver.sendAbhaToWhatsApp = (ImageView) view.findViewById(R.id.sendAbhaToWhatsApp);
        resolver.abhaCardLayout = (RelativeLayout) view.findViewById(R.id.abhaCardLayout);
        resolver.btnCompleteKyc = (Button) view.findViewById(R.id.btnCompleteKyc);
    }

    protected void resolveView(AbhaCardAbhaAddressChild resolver) {
        resolver.onResolve();
    }

    protected void recycleView() {
        AbhaCardAbhaAddressChild resolver = getResolver();

    }

    protected void bindClick(AbhaCardAbhaAddressChild resolver, View view) {

    }
    protected void bindLongClick(AbhaCardAbhaAddressChild resolver, View view) {

    }

    protected void bindViewPosition(AbhaCardAbhaAddressChild resolver, int position) {

    }

    protected void bindExpand(AbhaCardAbhaAddressChild resolver) {
        // onExpand and onCollapse each show a short toast naming the item's address.
        resolver.onExpand();
    }
    protected void bindCollapse(AbhaCardAbhaAddressChild resolver) {
        resolver.onCollapse();
    }

    protected void bindToggle(final AbhaCardAbhaAddressChild resolver, View toggleView) {
        toggleView.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {
                // The current state decides the action, so each click flips it: an expanded entry
                // collapses and a collapsed one expands.
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Deprecated
    protected void bindAnimation(int parentPosition, int childPosition, View view) {

    }
    protected void bindParentPosition(int parentPos) {

    }
    protected void bindChildPosition(int childPos) {

    }

    /**
     * Unlike the other binders for this item, nothing is cleared here.
     */
    @Deprecated
    @Override
    protected void unbind() {

    }
}
