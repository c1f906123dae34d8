package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import apps.driefcase.com.R;

import unnamed.Wl2;
import unnamed.jl2;

public class AppBaseActivity extends Activity {

    // Pin font scale to 1.0 so system font size settings don't affect layouts
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Copy the current configuration so only fontScale is overridden; other settings like
        // locale and orientation carry over.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 35+ draw behind the system bars; older versions use the status bar theme
        if (Build.VERSION.SDK_INT >= 35) {
            jl2.b(getWindow(), false);
            new Wl2(getWindow(), getWindow().getDecorView()).d(true);
        } else {
            setTheme(R.style.StatusBar);
        }

        // Kept after setTheme, since the theme must be set before super.onCreate sets up the
        // window.
        super.onCreate(savedInstanceState);
    }

}
