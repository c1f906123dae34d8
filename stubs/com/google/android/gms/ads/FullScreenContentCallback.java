// Stand-in for Google Mobile Ads (not served): loads no ads; every load answers no fill.
package com.google.android.gms.ads;

/**
 * Receives events of a full-screen ad. Every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
