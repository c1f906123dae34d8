package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import apps.driefcase.com.R;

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
        } else {
            setTheme(R.style.StatusBar);
        }

        // Kept after setTheme, since the theme must be set before super.onCreate sets up the
        // window.
        super.onCreate(savedInstanceState);
    }

}
