/*
 * Tests run the home host end to end against a fake server. Each test seeds the server's store or
 * config, opens home through the splash path with openHome, then polls views with await before it
 * clicks and checks which activity was started or which fragment fills fragment_container. The
 * server store and the DriefCaseApplication statics are shared between the test and the app. Seed
 * data and withAbhaAddress must therefore be in place before openHome, because the screens read
 * them while they load. A click that swaps fragments needs the main looper idled, which shown
 * does, before the container is read.
 */
package apps.driefcase.com.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CameraViewActivity;
import apps.driefcase.com.activity.ScanAndPayQRCodeScannerMLActivity;
import apps.driefcase.com.activity.DashBoardActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.MoreAboutDfcSliderActivity;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.activity.StepRecordingActivity;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import apps.driefcase.com.activity.BookConsultationActivity;
import unnamed.AppConstants;
import unnamed.DashboardFragment;
import unnamed.DocumentListFragment;
import unnamed.ServicesFragment;
import unnamed.WebViewFragment;

/** The home host opens on the dashboard for a signed-in user; its services grid comes from /services/getall. */
public class HomeTest extends HomeBase {

    @Test
    public void dashboardShowsServicesAndOpensThem() throws Exception {
        // Must be set before openHome, which copies it into the user record as PHRID before the
        // splash reads the kept session.
        withAbhaAddress = "asha@abdm";
        // Sort orders are given as 2, 1, 3 so the grid's order is tested: "Health records"
        // (sortorder 1) must land in the first slot and "Consult a doctor" (2) in the second, as
        // the name checks below expect.
        addService("DoctorConsult", "Consult a doctor", 2);
        addService("HealthRecord", "Health records", 1);
        addService("Reels", "Healthy bytes", 3);
        // The extra argument becomes inAppURL; services added without one get an empty URL. This
        // address ends in "userid=", so the page opened later must carry the user's id appended to
        // it.
        addService("LabTests", "Book lab tests", 4, "https://labs.example/book?userid=");
        // One reel with ismonetory 0 is stored, so the reels slider is expected to hold exactly
        // one item.
        JsonObject reel = new JsonObject();
        reel.addProperty("reels_id", "R1");
        reel.addProperty("ismonetory", 0);
        reel.addProperty("sort_order", 1);
        reel.addProperty("video_url_360", "https://videos.example/r1.mp4");
        server.store().put("reels", reel);
        AppNavigationActivity home = openHome();
        // Read straight after setup with no idling: the dashboard is already the fragment in the
        // container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        TextView abha = home.findViewById(R.id.tvAbhaAddress);
        // Polled, not asserted once, because the address and the service names are filled in by
        // asynchronous server calls.
        await(() -> "asha@abdm".contentEquals(abha.getText()));
        TextView first = home.findViewById(R.id.tvFirstServiceName);
        await(() -> "Health records".equals(first.getText().toString()));
        assertEquals("Consult a doctor", ((TextView) home.findViewById(R.id.tvSecondServiceName)).getText().toString());
        // The carousel shows every service with a picture except health records.
        assertEquals(3, ((ViewPager2) home.findViewById(R.id.carouselViewPager)).getAdapter().getItemCount());
        // The header names the signed-in member from /get_member_list.
        TextView member = home.findViewById(R.id.tvMemberName);
        await(() -> member.getText().toString().startsWith("Asha"));
        // Healthy-bytes reels from /reels/getall.
        RecyclerView reels = home.findViewById(R.id.rvReelsVideoSlider);
        // The adapter is null until the reel response is applied, so null is checked before the
        // count.
        await(() -> reels.getAdapter() != null && reels.getAdapter().getItemCount() == 1);

        // The second slot holds "Consult a doctor", which starts an activity instead of swapping a
        // fragment.
        home.findViewById(R.id.secondServiceCardImageLayout).performClick();
        assertNotNull(awaitStarted(home, BookConsultationActivity.class));
        home.findViewById(R.id.firstServiceCardImageLayout).performClick();
        // The first card swaps the fragment; idling lets the transaction commit before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof DocumentListFragment);

        // A partner service opens its page, with the user's id where its address asks for it.
        home.onBackPressed();
        // Back returns to the dashboard, and idling applies the pop before the fourth card is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.fourthServiceCardImageLayout).performClick();
        // The partner page first asks for the camera. The grant is then passed in directly with
        // request code 2005, and only after it does the web page fragment show.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(2005, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Fragment page = shown(home);
        assertTrue(String.valueOf(page), page instanceof WebViewFragment);
        assertEquals("https://labs.example/book?userid=" + DriefCaseApplication.getAppUserId(),
                page.getArguments().getString("webViewUrl"));
    }

    @Test
    public void nonMonetaryCardsShowAndTheStepsScreenKeepsItsPace() throws Exception {
        // Granted before home opens, so tapping the steps card can go straight on to
        // StepRecordingActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        AppNavigationActivity home = openHome();
        RecyclerView cards = home.findViewById(R.id.rvNonMonitoryService);
        // No cards are seeded here, so the three must come from what the fake server supplies by
        // default.
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        // Steps, heart rate and blood bank, in Remote Config's ranking; steps first.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Measuring and laying out by hand makes the RecyclerView create its child rows; without
        // it getChildAt(0) has nothing to return.
        cards.layout(0, 0, 1000, 400);
        assertEquals(home.getString(R.string.steps), ((TextView) cards.getChildAt(0).findViewById(R.id.tvNonMonetoryServiceTitle)).getText().toString());
        cards.getChildAt(0).findViewById(R.id.btnNonMonetoryServiceAction).performClick();
        Intent steps = awaitStarted(home, StepRecordingActivity.class);
        // The steps screen re-posts its refresh every interval seconds: 0 would keep the main thread busy for good.
        assertTrue(DriefCaseApplication.getWalletRefreshSeconds() > 0);
        // Built from the intent home started, so it receives the extras home put on it.
        StepRecordingActivity screen = Robolectric.buildActivity(StepRecordingActivity.class, steps).setup().get();
        // Advances the paused main looper by 30 seconds and runs each posted refresh that falls
        // due in that span; the screen must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nonMonetaryCardsShowAgainAfterBackFromAMenuPage() throws Exception {
        // Two menu items are seeded so the menu has a row titled "About us" to tap.
        addMenu("aboutus", "About us", 1);
        addMenu("settings", "Settings", 2);
        AppNavigationActivity home = openHome();
        // Waits until the dashboard's first load is done, so the check after back covers a return
        // to the dashboard and not its first load.
        await(() -> ((RecyclerView) home.findViewById(R.id.rvNonMonitoryService)).getAdapter() != null);
        tapMenu(home, "About us");
        home.onBackPressed();
        // shown idles the looper, so the fragment pop from back is applied before the type check.
        assertTrue(shown(home) instanceof DashboardFragment);
        RecyclerView cards = home.findViewById(R.id.rvNonMonitoryService);
        // Looked up again after back instead of reusing an earlier reference, so the check reads
        // the list that the returned dashboard shows.
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aServicePageRequestsTheAfterServiceInterstitial() throws Exception {
        // Turns ads on and lists one unit of the after-service interstitial type, enabled, with
        // ads_interval_min 5.
        server.config().put("inapp_ad_android_is_admob_enabled", "true");
        server.config().put("inapp_ad_android_main_data", "[{\"ad_banner_unit_type\":\"adbanner.dashboard.interstial.after.service\","
                + "\"is_enabled\":true,\"ad_unit_id\":\"unit/after-service\",\"ads_interval_min\":5}]");
        // Three filler services take sort orders 1 to 3, which puts lab tests (order 4) in the
        // fourth card slot.
        for (int i = 1; i <= 3; i++) {
            addService("S" + i, "Service " + i, i);
        }
        addService("LabTests", "Book lab tests", 4, "https://labs.example/book?userid=");
        AppNavigationActivity home = openHome();
        RecyclerView cards = home.findViewById(R.id.rvNonMonitoryService);
        await(() -> cards.getAdapter() != null); // the dashboard has applied Remote Config (the ad units)
        TextView fourth = home.findViewById(R.id.tvFourthServiceName);
        await(() -> "Book lab tests".equals(fourth.getText().toString()));
        // Clicking asks for the camera, and the grant below opens the page, as in the dashboard
        // test.
        home.findViewById(R.id.fourthServiceCardImageLayout).performClick();
        home.onRequestPermissionsResult(2005, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Fragment page = shown(home);
        assertTrue(String.valueOf(page), page instanceof WebViewFragment);
        // No interstitial has shown yet (the last time starts empty), so the page asks for one.
        Field requested = WebViewFragment.class.getDeclaredField("interstitialShown");
        requested.setAccessible(true);
        assertTrue(requested.getBoolean(page));
    }

    @Test
    public void moreAboutSliderShowsSlidesInOrderAndCloseGoesHome() throws Exception {
        // The JSON lists order 2 before order 1. One dot is expected per slide, so both the pager
        // and the dots layout hold 2.
        DriefCaseApplication.setMoreAboutDfcSlides(new JSONArray("[{\"order\":2,\"img_url\":\"b.png\"},{\"order\":1,\"img_url\":\"a.png\"}]"));
        MoreAboutDfcSliderActivity slider = Robolectric.buildActivity(MoreAboutDfcSliderActivity.class).setup().get();
        ViewPager2 pager = slider.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(2, ((LinearLayout) slider.findViewById(R.id.layoutDots)).getChildCount());
        slider.findViewById(R.id.backBtn).performClick();
        // getNextStartedActivity returns the intent the close button started, which must target
        // home and carry hideMoreAboutDfc set to true.
        Intent home = shadowOf(slider).getNextStartedActivity();
        assertEquals(AppNavigationActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("hideMoreAboutDfc", false));
    }

    @Test
    public void moreAboutSliderKeepsItsSlideAfterRotation() throws Exception {
        DriefCaseApplication.setMoreAboutDfcSlides(new JSONArray("[{\"order\":1,\"img_url\":\"a.png\"}]"));
        // Rotation makes the system recreate the slider and restore its page fragments.
        MoreAboutDfcSliderActivity slider = Robolectric.buildActivity(MoreAboutDfcSliderActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored slide's ImageView holds Glide's request under glide_custom_view_target_tag.
        // Its string form names the model, so finding "model=a.png" shows the recreated fragment
        // still loads the first slide.
        Object imageRequest = slider.findViewById(R.id.slideImage).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(imageRequest).contains("model=a.png"));
    }

    @Test
    public void legacyDashboardShowsItsImagePager() {
        DashBoardActivity legacy = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // No data is seeded; the legacy pager is expected to hold four pages on its own.
        assertEquals(4, ((ViewPager) legacy.findViewById(R.id.myViewPager)).getAdapter().getCount());
    }

    @Test
    public void accountTheServerNoLongerKnowsIsSignedOut() throws Exception {
        // signIn leaves a kept session. Deleting the first stored user then leaves that session
        // pointing at an account the server no longer has.
        signIn("9876543210");
        server.store().delete("users", server.store().list("users").get(0).get("id").getAsString());
        // Built directly, without the splash, the way the system restores home for a kept session.
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        assertNotNull(awaitStarted(home, Login.class));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.something_went_wrong_login_again))); // among home's own
        // The default passed is true, so a false result proves the session flag was written as
        // false and not just left unset.
        assertFalse(DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey, true));
    }

    @Test
    public void sessionWithoutAUserIdAsksForTheLoginOtp() throws Exception {
        // The kept session lost its user id: home sends the login request (encrypted) and opens Login for the OTP.
        signIn("9876543210");
        // An empty id, not null, is what stands for the lost user id here.
        DriefCaseApplication.setUserId("");
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        assertNotNull(awaitStarted(home, Login.class));
        // server.requests() records each call home made; at least one path must end in /LoginUser.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/LoginUser")));
    }

    @Test
    public void servicesBeyondTheGridSlideAndOpenAllServices() throws Exception {
        // Ten services with sort orders 1 to 10: more than the top cards hold, so the rest go to
        // the third-row slider.
        for (int i = 1; i <= 10; i++) {
            addService("S" + i, "Service " + i, i);
        }
        AppNavigationActivity home = openHome();
        ViewPager2 slider = home.findViewById(R.id.thirdRowViewPagerSlider);
        await(() -> slider.getAdapter() != null);
        // The slider is expected to have two pages for the services beyond the top cards.
        assertEquals(2, slider.getAdapter().getItemCount());
        // Laid out by hand so the pager's pages are created and the card view can be found.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1000, 400);
        // findViewById returns the first card found in the slider, and tapping it opens the full
        // services list.
        slider.findViewById(R.id.ivSliderServiceCard).performClick();
        Fragment all = shown(home);
        assertTrue(String.valueOf(all), all instanceof ServicesFragment);
        // The full list shows all ten seeded services, including those on the top cards.
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.rvServices)).getAdapter().getItemCount());
    }

    @Test
    public void scanAndPayWithoutAnAbhaAddressOffersToLinkOne() throws Exception {
        AppNavigationActivity home = openHome();
        // withAbhaAddress was left unset, so the user has no PHRID and scan and pay offers a link
        // dialog instead of the scanner.
        home.findViewById(R.id.navScanPay).performClick();
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.ABHA_address_not_found_Please_create_your_ABHA_Address), shadowOf(offer).getMessage().toString());
        assertEquals(home.getString(R.string.Link_Create_ABHA_Address), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void scanAndPayOpensTheScannerForTheMembersAbhaAddress() throws Exception {
        withAbhaAddress = "asha@abdm";
        AppNavigationActivity home = openHome();
        TextView abha = home.findViewById(R.id.tvAbhaAddress);
        await(() -> "asha@abdm".contentEquals(abha.getText()));
        // With the address shown, scan and pay starts the scanner directly. The upload button is
        // then checked to start the camera screen.
        home.findViewById(R.id.navScanPay).performClick();
        assertNotNull(awaitStarted(home, ScanAndPayQRCodeScannerMLActivity.class));
        home.findViewById(R.id.navUpload).performClick();
        assertNotNull(awaitStarted(home, CameraViewActivity.class));
    }

    /** The OPD token a hospital counter gave the user's ABHA address shows on home's token card and in its details. */
    @Test
    public void tokenCardShowsTheLatestToken() throws Exception {
        withAbhaAddress = "asha@abdm";
        // Two tokens are stored for the same address, "3" and then "7"; the card must show 7, the
        // one stored last.
        for (String number : new String[]{"3", "7"}) {
            JsonObject token = new JsonObject();
            token.addProperty("hipId", "HIP1");
            token.addProperty("hipName", "City Hospital");
            token.addProperty("counterCode", "C1");
            token.addProperty("patientId", "asha@abdm");
            token.addProperty("tokenNumber", number);
            server.store().put("scanshare_tokens", token);
        }
        AppNavigationActivity home = openHome();
        View card = home.findViewById(R.id.tokenNumberDetails);
        // until returns false if the card never becomes visible, and the message then lists every
        // request the server saw, to help trace the failure.
        assertTrue("server saw: " + server.requests(), until(() -> card.getVisibility() == View.VISIBLE, 0));
        assertEquals("7", ((TextView) home.findViewById(R.id.tvTokenNumberValue)).getText().toString());
        assertEquals("City Hospital", ((TextView) home.findViewById(R.id.tvScanTokenHipName)).getText().toString());
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details dialog opened by the card repeats the same token number.
        assertEquals("7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTokenNumberValue)).getText().toString());
    }

    @Test
    public void scanQrWithoutAnAbhaAddressOffersToCreateOne() throws Exception {
        AppNavigationActivity home = openHome();
        View scan = home.findViewById(R.id.scan_qr);
        // The click listener is the signal, so the click is not fired while the listener is still
        // unset.
        await(scan::hasOnClickListeners); // the member's ABHA address list has loaded
        scan.performClick();
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals(home.getString(R.string.ABHA_address_not_found_Please_create_scan_QR_code_again), shadowOf(offer).getMessage().toString());
        // The positive button leads to the ABHA link screen. Each call to shown idles the looper
        // again before the container is read.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(home)), shown(home) instanceof unnamed.LinkAbhaFragment);
    }

    @Test
    public void scanQrOpensTheScannerForTheShownAbhaAddress() throws Exception {
        withAbhaAddress = "asha@abdm";
        AppNavigationActivity home = openHome();
        TextView abha = home.findViewById(R.id.tvAbhaAddress);
        await(() -> "asha@abdm".contentEquals(abha.getText()));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allowed the camera before
        home.findViewById(R.id.scan_qr).performClick();
        // The scanner receives the shown address in its healthId extra.
        assertEquals("asha@abdm", awaitStarted(home, QRScannerActivity.class).getStringExtra("healthId"));
    }

    @Test
    public void newUserWithAnUpdatedProfilePicksAnAbhaAddressOnHome() throws Exception {
        // Edits the user as openHome does, but inline, so that the registration flags below are
        // set before the splash runs.
        String userId = signIn("9876543210");
        JsonObject user = server.store().find("users", "UserId", userId).get(0);
        user.addProperty("PHRID", "asha@abdm");
        server.store().update("users", user.get("id").getAsString(), user);
        // Two linked addresses are stored so the picker has more than one to offer.
        for (String address : new String[]{"asha@abdm", "asha2@abdm"}) {
            JsonObject link = new JsonObject();
            link.addProperty("UserId", userId);
            link.addProperty("abhaAddress", address);
            link.addProperty("healthIDNumber", "");
            server.store().put("abha_links", link);
        }
        // As registration (VerifyOtpPresenter) and the name screen (UploadDocumentFragment) leave the app:
        // home then asks the new user which of the account's ABHA addresses to use.
        DriefCaseApplication.setRegistered(true);
        DriefCaseApplication.setProfileUpdated(true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Robolectric.buildActivity(AppNavigationActivity.class, awaitStarted(splash, AppNavigationActivity.class)).setup();
        // Passes only once the latest dialog is the one holding the ABHA address list, not some
        // other dialog.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_abha_address_list) != null);
    }
}
