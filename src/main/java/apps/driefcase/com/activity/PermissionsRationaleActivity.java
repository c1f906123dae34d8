package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.bb;
import unnamed.sQ1;

public class PermissionsRationaleActivity extends bb {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sQ1.l("PermissionsRationaleActivity", "onCreate");
  }

  @Override
  protected void onResume() {
    super.onResume();
    sQ1.l("PermissionsRationaleActivity", "onResume");
    // Runs on every resume, so coming back here launches AppNavigationActivity again.
    startActivity(new Intent(this, AppNavigationActivity.class));
  }
}
