package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import apps.driefcase.com.R;

import unnamed.ServicesFragment;

/**
 * Shown after the reels that follow a scanned token: the token number, hospital and ABHA address
 * the scan gave, above the grid of services. Back leads to the home screen.
 */
public class OurServicesGridLayoutActivity extends AppBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_services_grid_layout);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tvTokenNumberValue)).setText(intent.getStringExtra("tokenNumber"));
        ((TextView) findViewById(R.id.tvScanTokenHipName)).setText(intent.getStringExtra("hipName"));
        ((TextView) findViewById(R.id.tvScanTokenAbhaAddress)).setText(intent.getStringExtra("abhaAddress"));
        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.servicesContainer, new ServicesFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AppNavigationActivity.class);
        intent.putExtra("DontShowReview", true);
        startActivity(intent);
        finish();
    }
}
