package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import unnamed.AppConstants;

/**
 * Launcher. It runs the app's start-up Remote Config step (as DeepLinkActivity does); unless that
 * opened the forced update screen, a user whose login session is kept goes to the home host, anyone
 * else to the onboarding pages; this screen then closes.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkActivity.fetchRemoteConfig(this, task -> {
            if (!DeepLinkActivity.applyRemoteConfig(this, FirebaseRemoteConfig.getInstance())) {
                openNext();
            }
            finish();
        });
    }

    private void openNext() {
        if (DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, false)) {
            startActivity(new Intent(this, AppNavigationActivity.class));
        } else {
            startActivity(new Intent(this, OnBoardingActivity.class));
        }
    }
}
