// Stand-in for Google Mobile Ads (not served): loads no ads; every load answers no fill.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {

    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();

    void onAdFailedToShow(AdError adError);
}
