// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served from Maven Central):
// a module's mapper from a layout id to its generated binding, with the mappers of the modules it depends on.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
