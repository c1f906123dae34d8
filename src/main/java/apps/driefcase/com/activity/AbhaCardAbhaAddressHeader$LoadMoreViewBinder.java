/*
 * Adds a load-more hook to the plain header binder. The Object overload casts the model and
 * forwards to a typed bindLoadMore that does nothing, and all view binding is inherited.
 */
package apps.driefcase.com.activity;

import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardAbhaAddressHeader$LoadMoreViewBinder extends AbhaCardAbhaAddressHeader$ViewBinder {

    public AbhaCardAbhaAddressHeader$LoadMoreViewBinder(AbhaCardAbhaAddressHeader  resolver) {
        super(resolver);
    }

    public void bindLoadMore(AbhaCardAbhaAddressHeader resolver) {
    }

    public void bindLoadMore(Object resolver) {
        bindLoadMore((AbhaCardAbhaAddressHeader) resolver);
    }
}
