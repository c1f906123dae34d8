/*
 * Binds AbhaCardAbhaAddressChild as a plain list entry from the abha_card_abha_address_child
 * layout and serves as the base of the load-more binder. bindViews copies the seven card views
 * into the item's package-private fields, and resolveView then lets the item wire its handlers and
 * image. unbind releases the item's views, context and data when isNullable() allows it. The
 * click, long-click, position and recycle hooks do nothing.
 */
package apps.driefcase.com.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.ViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardAbhaAddressChild$ViewBinder extends ViewBinder<AbhaCardAbhaAddressChild, View> {

    public AbhaCardAbhaAddressChild$ViewBinder(AbhaCardAbhaAddressChild resolver) {
        super(resolver, R.layout.abha_card_abha_address_child, false);
    }

    protected void bindViews(AbhaCardAbhaAddressChild resolver, View view) {
        // Each lookup is a plain cast of findViewById; onResolve relies on all seven being filled,
        // and a view missing from the layout leaves its field null.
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

    @Override
    protected void unbind() {
        AbhaCardAbhaAddressChild resolver = getResolver();
        // Returns without clearing anything when there is no resolver or isNullable() is false.
        if (resolver == null || !isNullable()) {
            return ;
        }

        // TAG is static, so this one assignment nulls it for every item.
        resolver.TAG = null;
        resolver.abhaCard = null;
        resolver.tvSaveToDocument = null;
        resolver.saveToHL = null;
        resolver.imgShare = null;
        resolver.sendAbhaToWhatsApp = null;
        resolver.abhaCardLayout = null;
        resolver.btnCompleteKyc = null;
        resolver.mContext = null;
        resolver.abhaCardBitmap = null;
        resolver.abhaAddress = null;
        resolver.abhaNumber = null;
        resolver.memberId = null;
        setResolver(null);
        setAnimationResolver(null);
    }
}
