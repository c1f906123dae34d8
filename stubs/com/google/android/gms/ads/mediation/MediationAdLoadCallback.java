// Stand-in for Google Mobile Ads (not served): loads no ads; every load answers no fill.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * Told by an adapter how its load ended. onSuccess returns the callback the adapter reports
 * events of the shown ad to.
 */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {

    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
