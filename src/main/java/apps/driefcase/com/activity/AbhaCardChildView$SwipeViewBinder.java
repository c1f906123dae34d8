/*
 * Binds an AbhaCardChildView to a swipe card built from abha_card_child_layout. The library calls
 * the Object-typed overrides, and each one casts the resolver and forwards to a typed overload;
 * most of those overloads are empty. resolveView runs the card's onResolve, which needs the card's
 * view fields already set, and unbind clears the card's references when the binder is nullable.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeViewBinder;
import java.util.Objects;

@Keep
public class AbhaCardChildView$SwipeViewBinder extends SwipeViewBinder {
  public AbhaCardChildView$SwipeViewBinder(AbhaCardChildView resolver) {
    // Hands the resolver and the card layout id to the library base class; the library receives
    // the third argument as false.
    super(resolver, R.layout.abha_card_child_layout, false);
  }

  protected void bindViews(AbhaCardChildView resolver, SwipePlaceHolderView.FrameView animArgs) {
    throw null;
  }

  protected void resolveView(AbhaCardChildView resolver) {
    // onResolve reads abhaCardLayout, abhaCard and the button fields, so they must be non-null
    // when this runs.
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

  @Override
  protected void bindSwipeView(SwipePlaceHolderView.FrameView animArgs) {
    
  }

  @Override
  protected void recycleView() {
    // The cast resolver is not used, so recycling does nothing to the card.
    final AbhaCardChildView resolver = (AbhaCardChildView) getResolver();
    
  }

  protected void bindSwipeCancelState() {
    
  }

  protected void bindSwipeInState() {
    
  }

  protected void bindSwipeOutState() {
    
  }

  @Override
  protected void resolveView(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    resolveView(typedResolver);
  }

  /**
   * Views are injected first, then the typed bindViews is called with null SwipePlaceHolderView.FrameView.
   */
  @Override
  protected void bindViews(Object resolver, View view) {
    // The view only passes through a null check; no view lookups happen in this path, so this
    // binder never assigns the card's view fields.
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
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
    // A null view throws NullPointerException here; otherwise the typed bindClick receives null
    // and does nothing.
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
    // Both conditions must hold for cleanup; a binder that is not nullable leaves every reference
    // on the card in place.
    boolean isNullable = isNullable();
    if (resolver != null && isNullable) {
      // TAG is a static field, so this clears it for all cards at once.
      AbhaCardChildView.TAG = null;
      resolver.abhaCard = null;
      resolver.tvSaveToDocument = null;
      resolver.imgShare = null;
      resolver.sendAbhaToWhatsApp = null;
      resolver.abhaCardLayout = null;
      resolver.btnCompleteKyc = null;
      resolver.mContext = null;
      resolver.abhaCardBitmap = null;
      resolver.abhaAddress = null;
      resolver.abhaNumber = null;
      resolver.memberId = null;
      // With the resolver gone, a repeated unbind returns without touching anything.
      setResolver(null);
      setAnimationResolver(null);
    }
  }
}
