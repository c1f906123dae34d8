/*
 * Binds AbhaCardAbhaAddressChild to a swipe card view without direction reporting, using the
 * abha_card_abha_address_child layout. It looks up no views and leaves every swipe, click and
 * position hook empty. resolveView passes control to the item's onResolve, and unbind clears the
 * item's fields and lets go of it.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipeViewBinder;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipePlaceHolderView;

@Keep
public class AbhaCardAbhaAddressChild$SwipeViewBinder extends SwipeViewBinder<AbhaCardAbhaAddressChild, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {

    public AbhaCardAbhaAddressChild$SwipeViewBinder(AbhaCardAbhaAddressChild resolver) {
        super(resolver, R.layout.abha_card_abha_address_child, false);
    }

    protected void bindViews(AbhaCardAbhaAddressChild resolver, SwipePlaceHolderView.FrameView swipeInfo) {

    }

    protected void resolveView(AbhaCardAbhaAddressChild resolver) {
        // Since bindViews here fills no fields, onResolve works with whatever view references the
        // item already holds.
        resolver.onResolve();
    }

    protected void recycleView() {
        AbhaCardAbhaAddressChild resolver = getResolver();

    }

    protected void bindClick(AbhaCardAbhaAddressChild resolver, SwipePlaceHolderView.FrameView swipeInfo) {

    }
    protected void bindLongClick(AbhaCardAbhaAddressChild resolver, SwipePlaceHolderView.FrameView swipeInfo) {

    }

    protected void bindViewPosition(AbhaCardAbhaAddressChild resolver, int position) {

    }

    protected void bindSwipeIn(AbhaCardAbhaAddressChild resolver) {

    }
    protected void bindSwipeOut(AbhaCardAbhaAddressChild resolver) {

    }

    protected void bindSwipeInState() {

    }
    protected void bindSwipeOutState() {

    }
    protected void bindSwipeCancelState() {

    }
    protected void bindSwipeHead(AbhaCardAbhaAddressChild resolver) {

    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeInfo) {

    }

    @Override
    protected void unbind() {
        AbhaCardAbhaAddressChild resolver = getResolver();
        // The early return keeps everything when there is no resolver or isNullable() is false.
        if (resolver == null || !isNullable()) {
            return ;
        }

        // Clears the view references, the context, the card bitmap and the strings; TAG is static,
        // so it is cleared for all instances, while isHealthIdToken and the final analytics fields
        // stay.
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
        // The resolver references go last, after the fields they point to are cleared.
        setResolver(null);
        setAnimationResolver(null);
    }
}
