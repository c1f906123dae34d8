/*
 * Binds the header model to a card of a swipeable stack. The library calls the Object overloads,
 * and each one casts the model to AbhaCardAbhaAddressHeader and forwards to a typed overload. Only
 * bindViews, resolveView and unbind do real work; the swipe, click and position hooks are empty.
 * bindViews must fill headerText, settings and abhaAddressHeader before resolveView runs
 * onResolve, because onResolve reads those fields. unbind clears those fields, the model's data
 * and the shared static TAG, then drops the resolver.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeDirection;

/**
 * Directional binder for the header. It binds the header's three view fields from the card's frame.
 */
@Keep
public class AbhaCardAbhaAddressHeader$DirectionalViewBinder extends SwipeDirectionalViewBinder {

    public AbhaCardAbhaAddressHeader$DirectionalViewBinder(AbhaCardAbhaAddressHeader  resolver) {
        // Inflates R.layout.abha_card_abha_address_header, which is the same layout named by the
        // model's @Layout annotation, and bindViews looks up its ids.
        super(resolver, R.layout.abha_card_abha_address_header, false);
    }

    @Override
    protected void resolveView(Object resolver) {
        resolveView((AbhaCardAbhaAddressHeader) resolver);
    }

    @Override
    protected void bindLongClick(Object resolver, android.view.View root) {
        // The root view is not passed on, so the typed click overloads receive null, and since
        // they are empty a long click does nothing here.
        bindLongClick((AbhaCardAbhaAddressHeader) resolver, null);
    }

    @Override
    protected void bindClick(Object resolver, android.view.View root) {
        bindClick((AbhaCardAbhaAddressHeader) resolver, null);
    }


    protected void bindSwipeIn(AbhaCardAbhaAddressHeader  resolver)
    {
    }

    protected void bindSwipeOut(AbhaCardAbhaAddressHeader  resolver)
    {
    }

    protected void bindSwipeHead(AbhaCardAbhaAddressHeader  resolver)
    {
    }

    protected void bindViewPosition(AbhaCardAbhaAddressHeader  resolver,int pos)
    {
    }

    @Override
    protected void bindViews(Object res, android.view.View root) {
        // The cast requires the root to be a SwipePlaceHolderView.FrameView; any other view type
        // makes it throw ClassCastException.
        bindViews((AbhaCardAbhaAddressHeader) res, (SwipePlaceHolderView.FrameView) root);
    }

    @Override
    protected void bindSwipeHead(Object resolver) {
        bindSwipeHead((AbhaCardAbhaAddressHeader) resolver);
    }

    protected void bindSwipeIn(Object resolver) {
        bindSwipeIn((AbhaCardAbhaAddressHeader) resolver);
    }

    protected void bindSwipeOut(Object resolver) {
        bindSwipeOut((AbhaCardAbhaAddressHeader) resolver);
    }

    @Override
    protected void bindViewPosition(Object resolver, int pos) {
        bindViewPosition((AbhaCardAbhaAddressHeader) resolver, pos);
    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView callback) {

    }

    @Override
    protected void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {

    }

    protected void bindSwipeInState()
    {
    }

    protected void bindSwipeOutState()
    {
    }

    protected void bindSwipeCancelState()
    {
    }

    protected void bindSwipeInDirectional(SwipeDirection swipeDirection)
    {
    }

    protected void bindSwipeOutDirectional(SwipeDirection swipeDirection)
    {
    }

    protected void bindSwipingDirection(SwipeDirection swipeDirection)
    {
    }


    protected void bindClick(AbhaCardAbhaAddressHeader resolver, SwipePlaceHolderView.FrameView swipeCallback) {
    }

    protected void bindLongClick(AbhaCardAbhaAddressHeader resolver, SwipePlaceHolderView.FrameView swipeCallback) {
    }



    /**
     * The Object overload routes here with the card's frame, and the three fields are found by id.
     */
    protected void bindViews(AbhaCardAbhaAddressHeader resolver, SwipePlaceHolderView.FrameView swipeCallback) {
        resolver.headerText = (android.widget.TextView) swipeCallback.findViewById(R.id.abhaAddress);
        resolver.settings = (android.widget.ImageView) swipeCallback.findViewById(R.id.settings);
        resolver.abhaAddressHeader = (android.widget.LinearLayout) swipeCallback.findViewById(R.id.abhaAddressHeader);
    }

    /**
     * onResolve uses headerText, settings and abhaAddressHeader, which bindViews sets.
     */
    protected void resolveView(AbhaCardAbhaAddressHeader resolver) {
        resolver.onResolve();
    }

    @Override
    protected void unbind()
    {
        Object resolver = getResolver();
        boolean isNullable = isNullable();
        // Nothing is cleared when there is no resolver or the binder is not nullable, so in that
        // case the model keeps its views and data.
        if (resolver == null || !isNullable) {
            return;
        }

        // TAG is static, so this nulls it for every header instance, not only this one.
        AbhaCardAbhaAddressHeader.TAG = null;
        ((AbhaCardAbhaAddressHeader) resolver).headerText = null;
        ((AbhaCardAbhaAddressHeader) resolver).settings = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaAddressHeader = null;
        ((AbhaCardAbhaAddressHeader) resolver).mContext = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaAddress = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaNumber = null;
        ((AbhaCardAbhaAddressHeader) resolver).healthIdArrayList = null;
        // Dropping the resolver last makes later getResolver calls return null, so a second unbind
        // stops at the guard above.
        setResolver(null);
        setAnimationResolver(null);
    }

    @Override
    protected void recycleView()
    {
        Object resolver = getResolver();
    }

}
