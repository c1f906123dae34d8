package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppConstants;

/**
 * Launcher. A user whose login session is kept goes to the home host, anyone else to the
 * onboarding pages; this screen then closes.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, false)) {
            startActivity(new Intent(this, AppNavigationActivity.class));
        } else {
            startActivity(new Intent(this, OnBoardingActivity.class));
        }
        finish();
    }
}
