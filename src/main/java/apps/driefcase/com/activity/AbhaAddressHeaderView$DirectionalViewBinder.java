/*
 * Connects an AbhaAddressHeaderView to a directional swipe card built from
 * abha_address_header_layout. The library calls the Object-typed overrides, and each one casts the
 * resolver to AbhaAddressHeaderView and forwards to a typed overload. bindViews fills the header's
 * three view fields from the card frame, resolveView hands control to the header's onResolve, and
 * unbind clears the header's state once the library allows it. Every swipe, direction, touch,
 * click and position hook is empty, so swiping a card never calls back into the header.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import java.util.Objects;

/**
 * Binder for directional swipe cards. It binds the three header views by id from the card's
 * frame, as the plain list binder does.
 */
@Keep
public class AbhaAddressHeaderView$DirectionalViewBinder extends SwipeDirectionalViewBinder {
    public AbhaAddressHeaderView$DirectionalViewBinder(AbhaAddressHeaderView resolver) {
        super(resolver, R.layout.abha_address_header_layout, false);
    }

    /**
     * onResolve reads headerText and abhaAddressHeader, so bindViews must have filled them first;
     * otherwise onResolve fails with a NullPointerException.
     */
    protected void resolveView(AbhaAddressHeaderView resolver) {
        resolver.onResolve();}

    @Override
    protected void unbind() {
        // State is cleared only when a resolver is still attached and isNullable() is true;
        // otherwise unbind leaves everything as it was. TAG is static, so clearing it through this
        // header clears it for every header.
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
            // Detaching the resolver and animation resolver means a second unbind finds no
            // resolver and does nothing.
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    @Override
    protected void bindViews(Object resolver, android.view.View view) {
        AbhaAddressHeaderView headerView = (AbhaAddressHeaderView) resolver;
        // A swipe card's view is always its SwipePlaceHolderView.FrameView.
        Objects.requireNonNull(view);
        bindViews(headerView, (SwipePlaceHolderView.FrameView) view);
    }

    @Override
    protected void resolveView(Object resolver) {
        resolveView(((AbhaAddressHeaderView) resolver));
    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeView) {
    }

    protected void bindSwipeIn(AbhaAddressHeaderView resolver) {
    }

    protected void bindSwipeOut(AbhaAddressHeaderView resolver) {
    }

    protected void bindSwipeHead(AbhaAddressHeaderView resolver) {
    }

    /**
     * The SwipeDirection passed to this and the other directional hooks is ignored.
     */
    protected void bindSwipingDirection(SwipeDirection swipeDirection) {
    }

    @Override
    protected void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
    }

    protected void bindSwipeCancelState() {
    }

    protected void bindSwipeInState() {
    }

    protected void bindSwipeOutState() {
    }

    protected void bindSwipeIn(Object resolver) {
        bindSwipeIn(((AbhaAddressHeaderView) resolver));
    }

    protected void bindSwipeOut(Object resolver) {
        bindSwipeOut(((AbhaAddressHeaderView) resolver));
    }

    @Override
    protected void bindSwipeHead(Object resolver) {
        bindSwipeHead(((AbhaAddressHeaderView) resolver));
    }

    protected void bindSwipeInDirectional(SwipeDirection swipeDirection) {
    }

    protected void bindSwipeOutDirectional(SwipeDirection swipeDirection) {
    }

    @Override
    protected void bindViewPosition(Object resolver, int position) {
        bindViewPosition(((AbhaAddressHeaderView) resolver), position);
    }

    @Override
    protected void recycleView() {
        AbhaAddressHeaderView resolver = (AbhaAddressHeaderView) getResolver();
    }

    protected void bindClick(AbhaAddressHeaderView resolver, SwipePlaceHolderView.FrameView swipeView) {
    }

    protected void bindViewPosition(AbhaAddressHeaderView resolver, int position) {
    }

    protected void bindLongClick(AbhaAddressHeaderView resolver, SwipePlaceHolderView.FrameView swipeView) {
    }

    /**
     * Each view is found by id inside the card frame. The TextView with id abhaAddress becomes
     * headerText, which onResolve fills with the address, and the LinearLayout becomes the area
     * that later takes the tap listener.
     */
    protected void bindViews(AbhaAddressHeaderView resolver, SwipePlaceHolderView.FrameView swipeView) {
        resolver.headerText = ((android.widget.TextView) swipeView.findViewById(R.id.abhaAddress));
        resolver.downArrow = ((android.widget.ImageView) swipeView.findViewById(R.id.downArrow));
        resolver.abhaAddressHeader = ((android.widget.LinearLayout) swipeView.findViewById(R.id.abhaAddressHeader));
    }

    @Override
    protected void bindClick(Object resolver, android.view.View view) {
        AbhaAddressHeaderView headerView = (AbhaAddressHeaderView) resolver;
        Objects.requireNonNull(view);
        // requireNonNull throws if the library passes no view. The typed overload receives null
        // instead of the frame, and its body is empty, so a click does nothing here.
        bindClick(headerView, (SwipePlaceHolderView.FrameView) null);
    }

    @Override
    protected void bindLongClick(Object resolver, android.view.View view) {
        AbhaAddressHeaderView headerView = (AbhaAddressHeaderView) resolver;
        Objects.requireNonNull(view);
        // Works the same way as bindClick: the view is checked for null, and then the call reaches
        // an empty overload.
        bindLongClick(headerView, (SwipePlaceHolderView.FrameView) null);
    }
}
