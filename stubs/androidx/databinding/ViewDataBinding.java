// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served from Maven Central):
// the base of the generated binding classes, holding the bound layout's root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
