/*
 * Connects an AbhaAddressHeaderView to a plain swipe card built from abha_address_header_layout.
 * The library calls the Object-typed overrides, each of which casts the resolver and forwards to a
 * typed overload. bindViews fills the header's three view fields from the card frame, resolveView
 * then runs the header's onResolve, and unbind clears the header's state when permitted. The
 * swipe-in, swipe-out, head, state, click and position hooks are all empty.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipeViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import java.util.Objects;

/**
 * Binder for swipe cards. It binds the three header views by id from the card's frame, as the
 * plain list binder does.
 */
@Keep
public class AbhaAddressHeaderView$SwipeViewBinder extends SwipeViewBinder {
    public AbhaAddressHeaderView$SwipeViewBinder(AbhaAddressHeaderView resolver) {
        // Uses the layout named by the header's @Layout, so the ids used in bindViews are present
        // in the card.
        super(resolver, R.layout.abha_address_header_layout, false);
    }

    /**
     * onResolve sets the address text and schedules the tap listener on the bound views, so it
     * depends on bindViews having run first.
     */
    protected void resolveView(AbhaAddressHeaderView resolver) {
        resolver.onResolve();
    }

    @Override
    protected void unbind() {
        // Nothing is cleared unless a resolver is attached and isNullable() returns true. TAG is
        // static, so setting it to null here affects every header.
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
            // With the resolver detached, a repeated unbind skips the whole block.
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
     * The cancel, swipe-in and swipe-out state hooks have empty bodies, so state changes on the
     * card reach neither this binder nor the header.
     */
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
     * Finds each view by id inside the frame and stores it on the header. headerText later shows
     * the address, and abhaAddressHeader receives the delayed tap listener.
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
        // requireNonNull rejects a missing view. The typed overload gets null rather than the
        // frame and is empty, so clicks have no effect here.
        bindClick(headerView, (SwipePlaceHolderView.FrameView) null);
    }

    @Override
    protected void bindLongClick(Object resolver, android.view.View view) {
        AbhaAddressHeaderView headerView = (AbhaAddressHeaderView) resolver;
        Objects.requireNonNull(view);
        // Follows the same path as bindClick and ends in an empty overload.
        bindLongClick(headerView, (SwipePlaceHolderView.FrameView) null);
    }
}
