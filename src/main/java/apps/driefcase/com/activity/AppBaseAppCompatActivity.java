package apps.driefcase.com.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import apps.driefcase.com.R;

import unnamed.LoaderManager;

/**
 * Base of the app's AppCompat screens, as AppBaseActivity is for the plain ones: font scale
 * pinned to 1.0, edge-to-edge on API 35+ and the status bar theme below. The screen becomes
 * the one the progress loader shows over.
 */
public class AppBaseAppCompatActivity extends AppCompatActivity {

    // Pin font scale to 1.0 so system font size settings don't affect layouts
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        super.attachBaseContext(newBase.createConfigurationContext(override));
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

        super.onCreate(savedInstanceState);
        LoaderManager.getInstance(this);
    }
}
