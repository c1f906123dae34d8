/*
 * Binds an AbhaCardChildView to a directional swipe card built from abha_card_child_layout. The
 * library calls the Object-typed overrides, and each one casts the resolver to AbhaCardChildView
 * and forwards to a typed overload of the same name. Most typed hooks are empty, so the only real
 * work is resolveView, which runs the card's onResolve, and unbind, which clears the card's
 * references. resolveView dereferences the card's view fields, so they must be assigned before it
 * runs.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipeDirection;
import java.util.Objects;

@Keep
public class AbhaCardChildView$DirectionalViewBinder
        extends SwipeDirectionalViewBinder {
  /**
   * Hands the resolver and the card layout id to the library base class; the library receives the
   * third argument as false.
   */
  public AbhaCardChildView$DirectionalViewBinder(AbhaCardChildView resolver) {
    super(resolver, R.layout.abha_card_child_layout, false);
  }

  protected void bindViews(AbhaCardChildView resolver, SwipePlaceHolderView.FrameView animArgs) {
    throw null;
  }

  /**
   * onResolve attaches click listeners and sizes the card image through the resolver's view
   * fields, so it fails if those fields are still null when this is reached.
   */
  protected void resolveView(AbhaCardChildView resolver) {
    resolver.onResolve();
  }

  protected void bindSwipeIn(AbhaCardChildView resolver) {
    
  }

  protected void bindSwipeOut(AbhaCardChildView resolver) {
    
  }

  protected void bindViewPosition(AbhaCardChildView resolver, int position) {
    
  }

  protected void bindSwipeHead(AbhaCardChildView resolver) {
    
  }

  protected void bindClick(AbhaCardChildView resolver, SwipePlaceHolderView.FrameView binderArgs) {
    
  }

  protected void bindLongClick(AbhaCardChildView resolver, SwipePlaceHolderView.FrameView binderArgs) {
    
  }

  protected void bindSwipeInDirectional(SwipeDirection direction) {
    
  }

  protected void bindSwipeOutDirectional(SwipeDirection direction) {
    
  }

  protected void bindSwipingDirection(SwipeDirection swipeDirection) {
    
  }

  @Override
  protected void bindSwipeView(SwipePlaceHolderView.FrameView animArgs) {
    
  }

  @Override
  protected void recycleView() {
    // The resolver is fetched and cast but not used, so recycling leaves the card's state
    // unchanged.
    final AbhaCardChildView resolver = (AbhaCardChildView) getResolver();
    
  }

  protected void bindSwipeCancelState() {
    
  }

  protected void bindSwipeInState() {
    
  }

  protected void bindSwipeOutState() {
    
  }

  @Override
  protected void bindSwipeTouch(float xVelocity, float yVelocity, float touchXPercent,
      float touchYPercent) {
    
  }

  @Override
  protected void resolveView(Object resolver) {
    // A resolver of any other type fails here with a ClassCastException before the typed overload
    // is reached.
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    resolveView(typedResolver);
  }

  @Override
  protected void bindViews(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    // The view is only checked for null; a null view throws at this point, and the typed call
    // always receives null as its frame argument.
    Objects.requireNonNull(view);
    bindViews(typedResolver, null);
  }

  @Override
  protected void bindViewPosition(Object resolver, int position) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindViewPosition(typedResolver, position);
  }

  @Override
  protected void bindClick(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    Objects.requireNonNull(view);
    bindClick(typedResolver, null);
  }

  protected void bindSwipeIn(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindSwipeIn(typedResolver);
  }

  protected void bindSwipeOut(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindSwipeOut(typedResolver);
  }

  @Override
  protected void bindSwipeHead(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindSwipeHead(typedResolver);
  }

  @Override
  protected void bindLongClick(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    Objects.requireNonNull(view);
    bindLongClick(typedResolver, null);
  }

  @Override
  protected void unbind() {
    AbhaCardChildView resolver = (AbhaCardChildView) getResolver();
    // Cleanup happens only when the library reports the binder as nullable and a resolver is still
    // attached; otherwise the card keeps all its references.
    boolean isNullable = isNullable();
    if (resolver != null && isNullable) {
      // TAG is static, so clearing it affects every AbhaCardChildView instance and every binder,
      // not only this card.
      AbhaCardChildView.TAG = null;
      resolver.abhaCard = null;
      resolver.tvSaveToDocument = null;
      resolver.imgShare = null;
      resolver.sendAbhaToWhatsApp = null;
      resolver.abhaCardLayout = null;
      resolver.btnCompleteKyc = null;
      // Once these fields are null, any later call to onResolve or to a listener set up earlier on
      // this card would dereference nulls.
      resolver.mContext = null;
      resolver.abhaCardBitmap = null;
      resolver.abhaAddress = null;
      resolver.abhaNumber = null;
      resolver.memberId = null;
      // Detaching the resolver means a second unbind finds no resolver and does nothing.
      setResolver(null);
      setAnimationResolver(null);
    }
  }
}
