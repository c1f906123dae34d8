/*
 * Adds an empty load-more hook to the plain header binder: bindLoadMore casts its argument and
 * forwards to a typed overload that does nothing, so all binding comes from the parent class.
 */
package apps.driefcase.com.activity;

import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaAddressHeaderView$LoadMoreViewBinder extends AbhaAddressHeaderView$ViewBinder {
    public AbhaAddressHeaderView$LoadMoreViewBinder(AbhaAddressHeaderView resolver) {
        super(resolver);
    }

    public void bindLoadMore(AbhaAddressHeaderView resolver) {
    }

    public void bindLoadMore(Object resolver) {
        bindLoadMore(((AbhaAddressHeaderView) resolver));
    }
}
