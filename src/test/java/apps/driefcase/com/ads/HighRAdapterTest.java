/*
 * Drives HighRBannerAdapter through the calls the mediation SDK makes: initialize with a
 * completion callback, then loadBannerAd with a server parameter that names a placement. The
 * placement table comes from the server config map under the key apps_driefcase_com. Its home
 * placement lists two candidates: an admob unit and an ironsource unit whose app key sits under
 * global networks. The load helper records each answer in a shared list, "shown" on success or the
 * error message on failure. The test expects "All candidates failed" for home and "No candidates"
 * for a placement with no entry.
 */
package apps.driefcase.com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import apps.driefcase.com.AppTest;

import com.alnevan.highr.adapter.admob.AdapterFirebase;
import com.alnevan.highr.adapter.admob.HighRBannerAdapter;
import com.alnevan.highr.adapter.admob.utils.IronLpInit;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The HighR mediation adapter driven as Google Mobile Ads drives it: initialise, then load a banner for a placement.
 * Its config comes from its own Firebase project (assets/highR-config.json) under the app's package key.
 */
public class HighRAdapterTest extends AppTest {

    /**
     * Filled from callbacks that can arrive after loadBannerAd returns, so the test polls it. It
     * is never cleared between loads, which is why the second check reads the last entry.
     */
    private final List<String> outcome = new ArrayList<>();

    private void load(HighRBannerAdapter adapter, Activity host, String placement) {
        Bundle parameters = new Bundle();
        // The adapter reads its placement from a JSON string under the key parameter, so the
        // helper builds that one-field object as text.
        parameters.putString("parameter", "{\"placement\":\"" + placement + "\"}");
        adapter.loadBannerAd(new MediationBannerAdConfiguration(host, parameters, AdSize.BANNER),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        outcome.add("shown");
                        // Returning null hands back no banner callback; the test only needs to
                        // record that a load succeeded.
                        return null;
                    }

                    @Override
                    public void onFailure(AdError error) {
                        outcome.add(error.getMessage());
                    }
                });
    }

    @Test
    public void bannerWaterfallMeetsNoFillAndAnUnknownPlacementFails() throws Exception {
        server.config().put("apps_driefcase_com", "{\"banner\":{\"placements\":{\"home\":["
                + "{\"type\":\"admob\",\"unit\":\"unit/home\"},{\"type\":\"ironsource\",\"unit\":\"lp/home\"}]}},"
                + "\"global\":{\"networks\":{\"ironsource\":{\"app_key\":\"lp-key\"}}}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HighRBannerAdapter adapter = new HighRBannerAdapter();
        boolean[] ready = new boolean[1];
        adapter.initialize(host, () -> ready[0] = true, new ArrayList<>());
        // initialize is expected to call back before it returns, so the flag is checked at once
        // without waiting.
        assertTrue(ready[0]);

        load(adapter, host, "home");
        // Polls up to 40 times, 50 ms apart (about two seconds), idling the main looper each round
        // so posted work runs, until IronLpInit reports it is initialized.
        for (int i = 0; i < 40 && !IronLpInit.INSTANCE.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IronLpInit.INSTANCE.isInitialized());
        // Confirms the config under the package key was parsed and cached with both home
        // candidates.
        assertEquals(2, AdapterFirebase.INSTANCE.getCachedConfig().getBanner().getPlacements().get("home").size());
        assertFalse(outcome.contains("shown"));
        // Every candidate meets no fill: the load is answered with a failure.
        for (int i = 0; i < 40 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // get(0) is the home load's answer, because nothing else has been recorded yet.
        assertEquals("All candidates failed", outcome.get(0));

        load(adapter, host, "settings");
        shadowOf(Looper.getMainLooper()).idle();
        // settings has no entry under placements, so its failure is expected after a single idle
        // with no network wait.
        assertEquals("No candidates", outcome.get(outcome.size() - 1));
    }
}
