/*
 * Binds the header model to a card of a swipe stack that has no direction hooks. Object overloads
 * cast the model and forward to typed overloads. bindViews fills headerText, settings and
 * abhaAddressHeader from the card's frame, and resolveView then calls onResolve, which reads those
 * fields, so binding has to come first. The swipe, click and position hooks are empty. When
 * allowed, unbind nulls the model's views and data and the shared static TAG, then drops the
 * resolver.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipeViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;

/**
 * Swipe binder for the header. Like the directional binder, it binds the header's view fields
 * from the card's frame.
 */
@Keep
public class AbhaCardAbhaAddressHeader$SwipeViewBinder extends SwipeViewBinder {

    public AbhaCardAbhaAddressHeader$SwipeViewBinder(AbhaCardAbhaAddressHeader  resolver) {
        // Inflates the header layout, the same one named by the model's @Layout annotation, and
        // bindViews looks up its ids.
        super(resolver, R.layout.abha_card_abha_address_header, false);
    }

    @Override
    protected void resolveView(Object resolver) {
        resolveView((AbhaCardAbhaAddressHeader) resolver);
    }

    protected void bindSwipeCancelState()
    {
    }

    protected void bindSwipeInState()
    {
    }

    protected void bindSwipeOutState()
    {
    }

    @Override
    protected void unbind()
    {
        Object resolver = getResolver();
        boolean isNullable = isNullable();
        // Returns early and leaves the model untouched when no resolver is held or isNullable is
        // false.
        if (resolver == null || !isNullable) {
            return;
        }

        // TAG is a static field, so clearing it here affects every header, including any still
        // bound through another binder.
        AbhaCardAbhaAddressHeader.TAG = null;
        ((AbhaCardAbhaAddressHeader) resolver).headerText = null;
        ((AbhaCardAbhaAddressHeader) resolver).settings = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaAddressHeader = null;
        ((AbhaCardAbhaAddressHeader) resolver).mContext = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaAddress = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaNumber = null;
        ((AbhaCardAbhaAddressHeader) resolver).healthIdArrayList = null;
        // Once the resolver is null, a repeated unbind stops at the guard above.
        setResolver(null);
        setAnimationResolver(null);
    }

    @Override
    protected void recycleView()
    {
        Object resolver = getResolver();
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

    /**
     * The root view is dropped, and the typed click overloads get a null callback.
     */
    @Override
    protected void bindLongClick(Object resolver, android.view.View root) {
        bindLongClick((AbhaCardAbhaAddressHeader) resolver, null);
    }

    @Override
    protected void bindClick(Object resolver, android.view.View root) {
        bindClick((AbhaCardAbhaAddressHeader) resolver, null);
    }

    @Override
    protected void bindViews(Object res, android.view.View root) {
        // Requires the root to be a SwipePlaceHolderView.FrameView; any other view type makes the
        // cast throw ClassCastException.
        bindViews((AbhaCardAbhaAddressHeader) res, (SwipePlaceHolderView.FrameView) root);
    }

    @Override
    protected void bindSwipeHead(Object resolver) {
        bindSwipeHead((AbhaCardAbhaAddressHeader) resolver);
    }

    @Override
    protected void bindViewPosition(Object resolver, int pos) {
        // The position goes to an empty overload, so the card's place in the stack has no effect
        // on the header.
        bindViewPosition((AbhaCardAbhaAddressHeader) resolver, pos);
    }

    protected void bindSwipeIn(Object resolver) {
        bindSwipeIn((AbhaCardAbhaAddressHeader) resolver);
    }

    protected void bindSwipeOut(Object resolver) {
        bindSwipeOut((AbhaCardAbhaAddressHeader) resolver);
    }

    @Override
    protected  void bindSwipeView(SwipePlaceHolderView.FrameView callback) {
    }

    protected void bindClick(AbhaCardAbhaAddressHeader resolver, SwipePlaceHolderView.FrameView swipeCallback) {
    }

    protected void bindLongClick(AbhaCardAbhaAddressHeader resolver, SwipePlaceHolderView.FrameView swipeCallback) {
    }

    /**
     * Reached from the Object overload with the card's frame; the three fields are found by id.
     */
    protected void bindViews(AbhaCardAbhaAddressHeader resolver, SwipePlaceHolderView.FrameView swipeCallback) {
        // A missing id leaves the field null, and onResolve would then dereference it.
        resolver.headerText = (android.widget.TextView) swipeCallback.findViewById(R.id.abhaAddress);
        resolver.settings = (android.widget.ImageView) swipeCallback.findViewById(R.id.settings);
        resolver.abhaAddressHeader = (android.widget.LinearLayout) swipeCallback.findViewById(R.id.abhaAddressHeader);
    }

    /**
     * onResolve relies on the view fields that bindViews sets.
     */
    protected void resolveView(AbhaCardAbhaAddressHeader resolver) {
        resolver.onResolve();
    }

}
