/*
 * Binds the header model to a row of a plain placeholder list, and also serves as the base of the
 * load-more binder. Object overloads cast the model and forward to typed overloads. bindViews
 * looks up the three views on the row's root, and resolveView calls onResolve, which needs them.
 * When allowed, unbind clears the model. The click, long-click and position hooks are empty.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import com.mindorks.placeholderview.ViewBinder;
import com.mindorks.placeholderview.annotations.Keep;

@Keep
public class AbhaCardAbhaAddressHeader$ViewBinder extends ViewBinder {

    public AbhaCardAbhaAddressHeader$ViewBinder(AbhaCardAbhaAddressHeader resolver) {
        // Uses the same layout as the model's @Layout annotation and as the other header binders.
        super(resolver,R.layout.abha_card_abha_address_header,false);

    }

    @Override
    protected void resolveView(Object resolver) {
        resolveView((AbhaCardAbhaAddressHeader) resolver);
    }
    @Override
    protected void bindLongClick(Object resolver, android.view.View root) {
        bindLongClick((AbhaCardAbhaAddressHeader) resolver, root);
    }

    @Override
    protected void bindClick(Object resolver, android.view.View root) {
        bindClick((AbhaCardAbhaAddressHeader) resolver, root);
    }

    @Override
    protected void bindViews(Object res, android.view.View root) {
        // The root is passed on as a plain View with no frame cast, so no frame type is required
        // here.
        bindViews((AbhaCardAbhaAddressHeader) res, root);
    }

    @Override
    protected void bindViewPosition(Object resolver, int pos) {
        bindViewPosition((AbhaCardAbhaAddressHeader) resolver, pos);
    }

    protected void bindViewPosition(AbhaCardAbhaAddressHeader  resolver,int pos)
    {
    }

    protected void bindClick(AbhaCardAbhaAddressHeader  resolver,android.view.View view)
    {
    }


    protected void bindLongClick(AbhaCardAbhaAddressHeader  resolver,android.view.View view)
    {
    }

    protected void bindViews(AbhaCardAbhaAddressHeader resolver, android.view.View view) {
        resolver.headerText = (android.widget.TextView) view.findViewById(R.id.abhaAddress);
        resolver.settings = (android.widget.ImageView) view.findViewById(R.id.settings);
        resolver.abhaAddressHeader = (android.widget.LinearLayout) view.findViewById(R.id.abhaAddressHeader);
    }

    protected void resolveView(AbhaCardAbhaAddressHeader resolver) {
        resolver.onResolve();
    }

    @Override
    protected void unbind()
    {
        Object resolver = getResolver();
        boolean isNullable = isNullable();
        // No clearing happens when there is no resolver or when isNullable is false.
        if (resolver == null || !isNullable) {
            return;
        }

        // TAG is static, so this nulls it for all header instances.
        AbhaCardAbhaAddressHeader.TAG = null;
        ((AbhaCardAbhaAddressHeader) resolver).headerText = null;
        ((AbhaCardAbhaAddressHeader) resolver).settings = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaAddressHeader = null;
        ((AbhaCardAbhaAddressHeader) resolver).mContext = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaAddress = null;
        ((AbhaCardAbhaAddressHeader) resolver).abhaNumber = null;
        ((AbhaCardAbhaAddressHeader) resolver).healthIdArrayList = null;
        // With the resolver gone, another unbind returns at the guard.
        setResolver(null);
        setAnimationResolver(null);
    }

    @Override
    protected void recycleView()
    {
        Object resolver = getResolver();
    }
}
