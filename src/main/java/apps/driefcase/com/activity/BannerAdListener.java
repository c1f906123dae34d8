/*
 * Shows or hides the activity's ad container depending on whether the banner ad loaded, so a
 * failed ad leaves no empty space on screen.
 */
package apps.driefcase.com.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import unnamed.AppUtils;

class BannerAdListener extends AdListener {
    final VerificationCodeSent verificationCodeSent;

    BannerAdListener(VerificationCodeSent verificationCodeSent) {
        this.verificationCodeSent = verificationCodeSent;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Code to be executed when an ad request fails.
        super.onAdFailedToLoad(adError);
        AppUtils.logMessage("VerifyOtpImpl", "onAdFailedToLoad: " + adError.getMessage());
        // GONE rather than INVISIBLE takes the container out of the layout after a failed load.
        VerificationCodeSent.getAdContainer(verificationCodeSent).setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Code to be executed when an ad finishes loading.
        AppUtils.logMessage("DashboardFragment", "onAdLoaded");
        // The container becomes visible only once an ad has actually loaded.
        VerificationCodeSent.getAdContainer(verificationCodeSent).setVisibility(View.VISIBLE);
    }
}
