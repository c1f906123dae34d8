package apps.driefcase.com.base;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import apps.driefcase.com.activity.AppBaseAppCompatActivity;

/**
 * Base of the data-binding screens: the content view is the layout named by getLayoutResId(),
 * bound through DataBindingUtil, and its binding is handed to init().
 */
public abstract class BaseActivity extends AppBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(DataBindingUtil.setContentView(this, getLayoutResId()));
    }

    public abstract int getLayoutResId();

    public abstract void init(ViewDataBinding binding);
}
