// Stand-in for Unity LevelPlay (ads mediation SDK; the HighR adapter names it): initialises at once, every ad load answers "no fill".
package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/** Loads answer no fill on the main looper; there is never an ad to show. */
public class LevelPlayRewardedAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.NO_FILL, "No fill"));
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd(Activity activity) {
        if (listener != null) {
            listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.NO_FILL, "No ad loaded"),
                    new LevelPlayAdInfo(adUnitId));
        }
    }
}
