// Stand-in for the data-binding adapters library (androidx.databinding:databinding-adapters, not served from Maven
// Central): its mapper, which has no layouts of its own.
package androidx.databinding.library.baseAdapters;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        return null;
    }
}
