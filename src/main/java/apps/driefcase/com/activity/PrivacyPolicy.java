package apps.driefcase.com.activity;

import android.os.Bundle;

import apps.driefcase.com.R;

import unnamed.PrivacyPolicyFragment;

/**
 * The privacy policy page opened from Login, before any user is logged in: it shows the same
 * page the menu shows inside the app.
 */
public class PrivacyPolicy extends AppBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.privacyPolicyContainer, new PrivacyPolicyFragment())
                    .commit();
        }
    }
}
