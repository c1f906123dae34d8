/*
 * Shows a token screen with the ABHA address, hospital name and token number from intent extras,
 * plus a banner ad in onResume. A progress bar advances one step every 100 ms through
 * progressRunnable and closes the screen when full; a separate delayed finish after the poll
 * interval and the close icon also close it. onDestroy releases the ad loader and removes pending
 * progress callbacks.
 */
package apps.driefcase.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import unnamed.AppConstants;
import unnamed.InterstitialAdLoader;

public class ScanAndShareTokenBannerAdsActivity extends AppBaseAppCompatActivity {
    /**
     * getOtpIntervalMillis is cast to int and used as the number of seconds the bar takes to fill.
     */
    private final int durationSeconds = (int) DriefCaseApplication.getOtpIntervalMillis();
    private ProgressBar progressBar;
    private int progressPerSecond = 10;
    private Handler handler;
    private int progress = 0;
    private int progressIncrement = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_scan_share_token_banner_ads);

        ViewGroup customLayoutParent = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(customLayoutParent);

        ImageView closeIcon = findViewById(R.id.ivClose);

        closeIcon.setOnClickListener(v -> finish());

        TextView tvScanTokenAbhaAddress = findViewById(R.id.tvScanTokenAbhaAddress);
        TextView tvScanTokenHipName = findViewById(R.id.tvScanTokenHipName);
        TextView tvTokenNumberValue = findViewById(R.id.tvTokenNumberValue);

        tvScanTokenAbhaAddress.setText(getIntent().getStringExtra("abhaAddress"));
        tvScanTokenHipName.setText(getIntent().getStringExtra("hipName"));
        tvTokenNumberValue.setText(getIntent().getStringExtra("tokenNumber"));

        // Whichever fires first closes the screen: this delayed finish or a full progress bar.
        new Handler().postDelayed(this::finish, DriefCaseApplication.getPollIntervalSeconds() * 1000L);

        progressBar = findViewById(R.id.progressBar);

        // Ten ticks a second, one step each, so the bar fills in durationSeconds
        progressPerSecond = 10;
        progressIncrement = 1;

        // For example, a durationSeconds of 30 gives a max of 300; 300 ticks 100 ms apart fill the
        // bar in 30 seconds.
        progressBar.setMax(durationSeconds * progressPerSecond);

        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(progressRunnable, 1000L / progressPerSecond);
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress < durationSeconds * progressPerSecond) {
                progressBar.setProgress(progress += progressIncrement);
                // Removing pending posts before reposting keeps only one tick queued at a time.
                handler.removeCallbacks(progressRunnable);
                handler.postDelayed(this, 1000L / progressPerSecond);
            } else {
                handler.removeCallbacks(progressRunnable);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        InterstitialAdLoader.release();

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LinearLayout layoutAd = findViewById(R.id.adViewParent);
        // The callback hides the ad container whenever the loader invokes it.
        InterstitialAdLoader.showBanner(layoutAd, () -> layoutAd.setVisibility(View.GONE));
    }
}
