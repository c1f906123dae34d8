/*
 * Binds an AbhaCardChildView to a plain list item built from abha_card_child_layout. The
 * Object-typed overrides cast the resolver and forward to typed overloads. bindViews fills the
 * card's six view fields from the inflated view, and resolveView then calls onResolve, which
 * relies on those fields. unbind clears the card's views, data and context when the binder is
 * nullable.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;
import com.mindorks.placeholderview.ViewBinder;

@Keep
public class AbhaCardChildView$ViewBinder extends ViewBinder {
  public AbhaCardChildView$ViewBinder(AbhaCardChildView resolver) {
    super(resolver, R.layout.abha_card_child_layout, false);
  }

  protected void bindViews(AbhaCardChildView resolver, View view) {
    // Each lookup yields null if the id is absent from the layout, and onResolve would then fail
    // on that field.
    resolver.abhaCard = view.findViewById(R.id.abhaCard);
    resolver.tvSaveToDocument = view.findViewById(R.id.tvSaveToDocument);
    resolver.imgShare = view.findViewById(R.id.imgShare);
    resolver.sendAbhaToWhatsApp = view.findViewById(R.id.sendAbhaToWhatsApp);
    resolver.abhaCardLayout = view.findViewById(R.id.abhaCardLayout);
    resolver.btnCompleteKyc = view.findViewById(R.id.btnCompleteKyc);
  }

  protected void bindViewPosition(AbhaCardChildView resolver, int position) {
    
  }

  @Override
  protected void recycleView() {
    // The resolver is read and cast but not used, so recycling leaves the card unchanged.
    final AbhaCardChildView resolver = (AbhaCardChildView) getResolver();
    
  }

  protected void bindClick(AbhaCardChildView resolver, View view) {
    
  }

  protected void bindLongClick(AbhaCardChildView resolver, View view) {
    
  }

  @Override
  protected void resolveView(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    resolveView(typedResolver);
  }

  @Override
  protected void bindViews(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    // The view is forwarded as is, so this is the path that assigns the card's view fields before
    // resolveView runs.
    bindViews(typedResolver, view);
  }

  @Override
  protected void bindViewPosition(Object resolver, int position) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindViewPosition(typedResolver, position);
  }

  @Override
  protected void bindClick(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindClick(typedResolver, view);
  }

  @Override
  protected void bindLongClick(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindLongClick(typedResolver, view);
  }

  @Override
  protected void unbind() {
    AbhaCardChildView resolver = (AbhaCardChildView) getResolver();
    // Cleanup runs only when the library marks the binder nullable and a resolver is still set.
    boolean isNullable = isNullable();
    if (resolver != null && isNullable) {
      // TAG is static, so clearing it reaches every AbhaCardChildView, not just this one.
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
      // Dropping the resolver makes a second unbind call a no-op.
      setResolver(null);
      setAnimationResolver(null);
    }
  }

  /**
   * The cast is redundant because the parameter already has this type; the call runs onResolve,
   * which needs bindViews to have run first.
   */
  protected void resolveView(AbhaCardChildView resolver) {
    ((AbhaCardChildView) resolver).onResolve();
  }
}
