package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import apps.driefcase.com.DriefCaseApplication;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and shows the app's interstitial ads, and the banner of the token screens, for the screens
 * that show one (login, reels, heart rate, web pages, token details). One interstitial is kept at a
 * time; showing it, or finding none, always ends in the caller's "after the ad" action.
 */
public class InterstitialAdLoader {

    // The interstitial that finished loading, or null.
    public static InterstitialAd loadedAd;

    // True while loadedAd is ready to show.
    public static boolean adReady;

    // Ad unit of the last load; the token banner uses it too.
    private static String adUnitId;

    // The banner shown by showBanner/load(ViewGroup, Runnable).
    private static AdView bannerView;

    /**
     * Starts loading an interstitial for the ad unit; a later show(..) shows it.
     */
    public static void load(Context context, String unitId) {
        adUnitId = unitId;
        if (context == null || unitId == null || unitId.isEmpty()) {
            return;
        }
        InterstitialAd.load(context, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                loadedAd = interstitialAd;
                adReady = true;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loadedAd = null;
                adReady = false;
            }
        });
    }

    public static void preload(Context context, String unitId) {
        load(context, unitId);
    }

    public static void loadMonetoryAd(Context context, String unitId) {
        load(context, unitId);
    }

    public static void loadPostTokenAd(Context context, String unitId) {
        load(context, unitId);
    }

    /**
     * Shows the loaded interstitial and runs afterAd when it is dismissed or fails to show; with
     * no ad ready, runs afterAd at once.
     */
    public static void show(Activity activity, Runnable afterAd) {
        InterstitialAd ad = loadedAd;
        loadedAd = null;
        adReady = false;
        if (ad == null || activity == null || activity.isFinishing()) {
            afterAd.run();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                afterAd.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                afterAd.run();
            }
        });
        // The after-service interstitials (web pages) wait their interval from this time.
        DriefCaseApplication.setServerMessage(DateUtils.formatNow("dd-MM-yyyy HH:mm:ss"));
        ad.show(activity);
    }

    public static void showAd(Activity activity, Runnable afterAd) {
        show(activity, afterAd);
    }

    /**
     * Puts a banner for the last ad unit into the container; onNoAd runs when no banner loads.
     */
    public static void showBanner(ViewGroup container, Runnable onNoAd) {
        release();
        if (adUnitId == null || adUnitId.isEmpty()) {
            onNoAd.run();
            return;
        }
        AdView adView = new AdView(container.getContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                onNoAd.run();
            }
        });
        container.removeAllViews();
        container.addView(adView);
        bannerView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void load(ViewGroup container, Runnable onNoAd) {
        showBanner(container, onNoAd);
    }

    /** Drops the banner. */
    public static void release() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /** Drops the banner and any interstitial not yet shown. */
    public static void destroyAds() {
        release();
        loadedAd = null;
        adReady = false;
    }
}
