/*
 * Connects AbhaCardAbhaAddressChild to a swipe view that reports swipe direction, using the
 * abha_card_abha_address_child layout. No views are looked up, and every swipe, click and position
 * hook is empty. The only work is done by resolveView, which hands control to the item's
 * onResolve, and by unbind, which clears the item's fields. The item stays attached to the binder
 * as its resolver until unbind drops it.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipePlaceHolderView;

@Keep
public class AbhaCardAbhaAddressChild$DirectionalViewBinder extends SwipeDirectionalViewBinder<AbhaCardAbhaAddressChild, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {

    public AbhaCardAbhaAddressChild$DirectionalViewBinder(AbhaCardAbhaAddressChild resolver) {
        // The layout ID ties this binder to the same layout the item class names in its @Layout
        // annotation.
        super(resolver, R.layout.abha_card_abha_address_child, false);
    }

    protected void bindViews(AbhaCardAbhaAddressChild resolver, SwipePlaceHolderView.FrameView swipeInfo) {

    }

    protected void resolveView(AbhaCardAbhaAddressChild resolver) {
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
    protected void bindSwipeInDirectional(SwipeDirection direction) {

    }
    protected void bindSwipeOutDirectional(SwipeDirection direction) {

    }
    protected void bindSwipingDirection(SwipeDirection direction) {

    }
    protected void bindSwipeHead(AbhaCardAbhaAddressChild resolver) {

    }
    protected void bindSwipeOut(AbhaCardAbhaAddressChild resolver) {

    }

    protected void bindSwipeInState() {

    }
    protected void bindSwipeOutState() {

    }
    protected void bindSwipeCancelState() {

    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeInfo) {

    }

    @Override
    protected void bindSwipeTouch(float x1, float y1, float x2, float y2) {

    }

    @Override
    protected void unbind() {
        AbhaCardAbhaAddressChild resolver = getResolver();
        // Nothing is cleared when the resolver is already gone or isNullable() reports false, and
        // in both cases the item keeps its views, context and data.
        if (resolver == null || !isNullable()) {
            return ;
        }

        // TAG is static, so nulling it here clears it for every instance of the item, not just
        // this one.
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
        // Dropping both references last means the binder no longer reaches the item once its
        // fields are cleared.
        setResolver(null);
        setAnimationResolver(null);
    }
}
