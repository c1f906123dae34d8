// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served from Maven Central):
// sets an activity's content to a layout and binds it through the app's mapper (apps.driefcase.com.DataBinderMapperImpl)
// and the mappers it depends on.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new apps.driefcase.com.DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewDataBinding binding = getDataBinder(sMapper, content.getChildAt(content.getChildCount() - 1), layoutId);
        if (binding == null) {
            throw new IllegalArgumentException("The layout has no binding: " + layoutId);
        }
        return (T) binding;
    }

    private static ViewDataBinding getDataBinder(DataBinderMapper mapper, View root, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(root, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding == null) {
                binding = getDataBinder(dependency, root, layoutId);
            }
        }
        return binding;
    }
}
