/*
 * Checks that configured ad placements fail quietly when no ad is served. The first test puts two
 * ad units into the server's config map and opens home through the inherited openHome. It expects
 * the banner AdView to be attached with the configured unit id while its container stays GONE. It
 * then shows an interstitial that never loaded and expects the follow-up callback to run at once.
 * The second test sets a native-ad unit directly on the application, stores one reel, and expects
 * the reels list to hold exactly that reel.
 */
package apps.driefcase.com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.home.HomeBase;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.InterstitialAdLoader;

/** The dashboard's ads (Remote Config names the units) meet the ads stand-in's "no fill"; the screen goes on without them. */
public class AdsTest extends HomeBase {

    @Test
    public void dashboardAdsWithNoFillStayHidden() throws Exception {
        // Both keys are set before openHome so they are in place when the home screen starts; the
        // data value is a JSON array of entries, each with a unit type, an enabled flag and an ad
        // unit id.
        server.config().put("inapp_ad_android_is_admob_enabled", "true");
        // The test expects the container's single AdView to carry unit/banner, the id of the first
        // entry.
        server.config().put("inapp_ad_android_main_data", "["
                + "{\"ad_banner_unit_type\":\"adbanner.dashboard.medium.rectangle\",\"is_enabled\":true,\"ad_unit_id\":\"unit/banner\"},"
                + "{\"ad_banner_unit_type\":\"adbanner.current.running.token.banner.size250\",\"is_enabled\":true,\"ad_unit_id\":\"unit/interstitial\"}]");
        AppNavigationActivity home = openHome();
        ViewGroup container = home.findViewById(R.id.adViewParent);
        // Waits for the AdView to be added, then drains the main looper so the load's outcome has
        // been posted before visibility is read.
        await(() -> container.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unit/banner", ((AdView) container.getChildAt(0)).getAdUnitId());
        // GONE rather than INVISIBLE: the container is expected to take no space when the load
        // brings no ad.
        assertEquals(View.GONE, container.getVisibility());

        // No interstitial loaded: showing one goes straight on to what follows it.
        assertFalse(InterstitialAdLoader.adReady);
        // A one-element array lets the lambda record the call, because a captured local must be
        // effectively final.
        boolean[] after = new boolean[1];
        InterstitialAdLoader.show(home, () -> after[0] = true);
        // Read right after show returns, so the callback has to run synchronously when adReady is
        // false.
        assertTrue(after[0]);
    }

    @Test
    public void healthyBytesNativeAdMeetsNoFillAndTheReelsStay() throws Exception {
        // The reels screen is opened for a signed-in user.
        signIn("9876543210");
        JsonObject reel = new JsonObject();
        reel.addProperty("reels_id", "R1");
        // With one reel stored, an item count of exactly 1 at the end shows that no ad row was
        // added to the list.
        reel.addProperty("ismonetory", 0);
        reel.addProperty("sort_order", 1);
        server.store().put("reels", reel);
        // Set on the application directly, because this activity is built on its own rather than
        // reached from home.
        DriefCaseApplication.setInAppAdConfigs(new JSONArray("[{\"ad_banner_unit_type\":\"adbanner.healthybytes.reels.thumbnail.banner.size\","
                + "\"is_enabled\":true,\"ad_unit_id\":\"unit/native\"}]"));
        HealthyBytesActivity bytes = Robolectric.buildActivity(HealthyBytesActivity.class).setup().get();
        RecyclerView reels = bytes.findViewById(R.id.rvReelsVideoSlider);
        // Waits until the list has items, then idles the looper so a native-ad outcome that
        // arrives later is also applied before counting.
        await(() -> reels.getAdapter() != null && reels.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reels.getAdapter().getItemCount());
    }
}
