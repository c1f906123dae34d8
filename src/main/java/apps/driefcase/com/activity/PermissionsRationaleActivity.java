package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.AppLogger;

public class PermissionsRationaleActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLogger.log("PermissionsRationaleActivity", "onCreate");
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppLogger.log("PermissionsRationaleActivity", "onResume");
    // Runs on every resume, so coming back here launches AppNavigationActivity again.
    startActivity(new Intent(this, AppNavigationActivity.class));
  }
}
