/*
 * Extends the plain view binder with a load-more hook; the Object overload casts the resolver and
 * forwards to the typed one, which is empty, so all binding and cleanup come from the parent.
 */
package apps.driefcase.com.activity;

import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardChildView$LoadMoreViewBinder
        extends AbhaCardChildView$ViewBinder {
  public AbhaCardChildView$LoadMoreViewBinder(AbhaCardChildView resolver) {
    super(resolver);
  }

  public void bindLoadMore(AbhaCardChildView resolver) {
    
  }

  public void bindLoadMore(Object resolver) {
    AbhaCardChildView typedResolver = (AbhaCardChildView) resolver;
    bindLoadMore(typedResolver);
  }
}
