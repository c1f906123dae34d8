/*
 * Opens the navigation screen the first time this screen resumes, and not again on later resumes
 * or after the activity is recreated from saved state.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.AppLogger;

public class PermissionsRationaleActivity extends AppCompatActivity {

  private boolean navigationLaunched;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLogger.log("PermissionsRationaleActivity", "onCreate");
    // A non-null bundle means the activity is being recreated, so the launch is treated as already
    // done; a fresh start begins at false.
    navigationLaunched = savedInstanceState != null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppLogger.log("PermissionsRationaleActivity", "onResume");
    // Launches AppNavigationActivity only once, so coming back here does not launch it again.
    if (!navigationLaunched) {
      navigationLaunched = true;
      startActivity(new Intent(this, AppNavigationActivity.class));
    }
  }
}
