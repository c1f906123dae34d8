/*
 * Adds a load-more hook to the plain view binder for AbhaCardAbhaAddressChild; the typed hook is
 * empty.
 */
package apps.driefcase.com.activity;

import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardAbhaAddressChild$LoadMoreViewBinder extends AbhaCardAbhaAddressChild$ViewBinder {

    public AbhaCardAbhaAddressChild$LoadMoreViewBinder(AbhaCardAbhaAddressChild resolver) {
        super(resolver);
    }

    public void bindLoadMore(AbhaCardAbhaAddressChild resolver) {

    }

    /**
     * The untyped overload casts and forwards, so any object other than this item type throws
     * ClassCastException.
     */
    public void bindLoadMore(Object resolver){
        bindLoadMore((AbhaCardAbhaAddressChild)resolver);
    }
}
