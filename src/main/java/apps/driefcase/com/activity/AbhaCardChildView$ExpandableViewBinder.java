/*
 * Binds an AbhaCardChildView to an expandable list item built from abha_card_child_layout. The
 * Object-typed overrides cast the resolver and forward to typed overloads. bindViews looks up the
 * card's six views by id, resolveView then runs onResolve, bindToggle makes a view flip the item
 * between expanded and collapsed, and the expand and collapse hooks call the card's onExpand and
 * onCollapse. unbind is empty, so this binder never clears the card's fields.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.annotations.Keep;
import com.mindorks.placeholderview.ExpandableViewBinder;

@Keep
public class AbhaCardChildView$ExpandableViewBinder
        extends ExpandableViewBinder {
  public AbhaCardChildView$ExpandableViewBinder(AbhaCardChildView resolver) {
    // Passes the resolver, the layout id and three flags to the library base class, which receives
    // them as false, true and true.
    super(resolver, R.layout.abha_card_child_layout, false, true,
        true);
  }

  protected void bindViews(AbhaCardChildView resolver, View view) {
    // findViewById returns null for an id missing from the inflated layout, and onResolve
    // dereferences each of these fields, so every id must exist in abha_card_child_layout.
    resolver.abhaCard = view.findViewById(R.id.abhaCard);
    resolver.tvSaveToDocument = view.findViewById(R.id.tvSaveToDocument);
    resolver.imgShare = view.findViewById(R.id.imgShare);
    resolver.sendAbhaToWhatsApp = view.findViewById(R.id.sendAbhaToWhatsApp);
    resolver.abhaCardLayout = view.findViewById(R.id.abhaCardLayout);
    resolver.btnCompleteKyc = view.findViewById(R.id.btnCompleteKyc);
  }

  protected void resolveView(AbhaCardChildView resolver) {
    resolver.onResolve();
  }

  protected void bindViewPosition(AbhaCardChildView resolver, int position) {
    
  }

  @Override
  protected void recycleView() {
    final AbhaCardChildView resolver = (AbhaCardChildView) getResolver();
    
  }

  @Override
  protected void bindChildPosition(int childPosition) {
    
  }

  @Override
  protected void bindParentPosition(int parentPosition) {
    
  }

  protected void bindToggle(AbhaCardChildView resolver, View view) {
    // setOnClickListener replaces any listener already on this view, so the toggle is the only
    // click handler this binder leaves on it.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The expanded state is kept by the library; each click flips it, and the library then
        // reaches bindCollapse or bindExpand.
        if (isExpanded()) {
          collapse();
        } else {
          expand();
        }
      }
    });
  }

  protected void bindCollapse(AbhaCardChildView resolver) {
    // onCollapse shows a short toast containing the card's abhaAddress.
    resolver.onCollapse();
  }

  protected void bindExpand(AbhaCardChildView resolver) {
    resolver.onExpand();
  }

  @Override
  @Deprecated
  protected void bindAnimation(int x, int y, View view) {
    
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
    // The real inflated view is passed on here, so unlike the swipe binders this path fills the
    // card's view fields.
    bindViews(typedResolver, view);
  }

  @Override
  protected void bindViewPosition(Object resolver, int position) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindViewPosition(typedResolver, position);
  }

  @Override
  protected void bindToggle(Object resolver, View view) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindToggle(typedResolver, view);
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
  protected void bindCollapse(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindCollapse(typedResolver);
  }

  @Override
  protected void bindExpand(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindExpand(typedResolver);
  }

  @Override
  @Deprecated
  protected void unbind() {
  }
}
