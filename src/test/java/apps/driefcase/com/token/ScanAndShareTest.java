/*
 * Runs the Scan & Share flow against the test server's store. A signed-in ABHA user scans a
 * counter's code through QRScannerActivity and QRCodeScannerMLActivity, the server issues a queue
 * token that shows in a dialog, and pressing OK leads to the token history in
 * AppNavigationActivity. Other tests start QRScannerActivity the way a history row does, with the
 * hospital and counter preset in DriefCaseApplication, and then open TokenDetailsDialog to read
 * the counter's running token, including after the stored ABHA token has expired. Results are read
 * from ShadowDialog, ShadowToast, started intents and the store's collections. The awaits poll
 * because the server calls finish off the main thread.
 */
package apps.driefcase.com.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.QRCodeScannerMLActivity;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.activity.ScanAndShareTokenBannerAdsActivity;
import apps.driefcase.com.pay.ScanTest;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

import unnamed.DateUtils;
import unnamed.TokenDetailsDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scan & Share: the profile goes to the hospital counter whose QR code is scanned; its token shows, then the history. */
public class ScanAndShareTest extends ScanTest {

    @Test
    public void scanSharesProfileAndShowsToken() throws Exception {
        signInWithAbha();
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hipId", "HIP1");
        hospital.addProperty("name", "City Hospital");
        // The hospital record gives HIP1 the name that the token dialog and the history row must
        // show.
        server.store().put("scanpay_hospitals", hospital);
        // The link names hip-id HIP1 and counter-id C7, which is what lets the share go through.
        // The tests below drop the counter part, or give plain text, to reach the two rejection
        // paths.
        pointCameraAt("https://phr.abdm.gov.in/share-profile?hip-id=HIP1&counter-id=C7");

        // As the dashboard opens it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("healthId", ABHA)
                .putExtra("ShareProfile", false).putExtra("scanQRCodeRequestFromDashboard", true);
        // Started with these extras, QRScannerActivity launches the scanner for a result at once.
        // The next started-for-result intent is that launch, and it is reused to build the scanner
        // screen.
        QRScannerActivity share = Robolectric.buildActivity(QRScannerActivity.class, open).setup().get();
        Intent scan = shadowOf(share).getNextStartedActivityForResult().intent;
        QRCodeScannerMLActivity scanner = Robolectric.buildActivity(QRCodeScannerMLActivity.class, scan).setup().get();
        assertTrue("the code is read", await(scanner::isFinishing));
        // Robolectric does not return activity results by itself, so the scanner's result code and
        // data are handed back to the share screen by hand.
        shadowOf(share).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The wait is on the tokenNumber view, not on any dialog, so a different dialog shown
        // first does not end the wait. server.requests() in the message shows what was called if
        // the token never comes.
        assertTrue("token shown; server saw: " + server.requests(), await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tokenNumber) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "1" is expected because no token exists yet in the store for this counter, so this one
        // is the first.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tokenNumber)).getText().toString());
        assertEquals("City Hospital", ((TextView) dialog.findViewById(R.id.tvScanTokenHipName)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();

        assertTrue(await(share::isFinishing));
        Intent history = null;
        // The share screen may start several activities. The loop drains them all and keeps the
        // last one aimed at AppNavigationActivity, which is the history launch.
        for (Intent next; (next = shadowOf(share).getNextStartedActivity()) != null; ) {
            history = next.getComponent().getClassName().equals(AppNavigationActivity.class.getName()) ? next : history;
        }
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class, history).setup().get();
        RecyclerView list = host.findViewById(R.id.rvTokenHistory);
        assertTrue("history shown; server saw: " + server.requests(),
                await(() -> list != null && list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals("City Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvHipName)).getText().toString());
    }

    /** A share-profile link that names no hospital counter: the app says so and shares nothing. */
    @Test
    public void otherCodeSharesNothing() throws Exception {
        signInWithAbha();
        // A share-profile link with no hip-id or counter-id passes the scanner. QRScannerActivity
        // then rejects it, shows the toast, finishes, and writes no token.
        pointCameraAt("https://phr.abdm.gov.in/share-profile");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("healthId", ABHA);
        QRScannerActivity share = Robolectric.buildActivity(QRScannerActivity.class, open).setup().get();
        Intent scan = shadowOf(share).getNextStartedActivityForResult().intent;
        QRCodeScannerMLActivity scanner = Robolectric.buildActivity(QRCodeScannerMLActivity.class, scan).setup().get();
        assertTrue(await(scanner::isFinishing));
        shadowOf(share).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("Invalid QR code. Please scan it using the camera.", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertTrue(server.store().list("scanshare_tokens").isEmpty());
    }

    /** A code that is no share-profile link: the scanner says so and stays open for the counter's code. */
    @Test
    public void otherCodeKeepsScannerOpen() throws Exception {
        signInWithAbha();
        // With text that is not a share-profile link, the scanner rejects the code itself and does
        // not finish. receiveResult is therefore never needed, and the share screen never sees a
        // result.
        pointCameraAt("hello");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("healthId", ABHA);
        QRScannerActivity share = Robolectric.buildActivity(QRScannerActivity.class, open).setup().get();
        Intent scan = shadowOf(share).getNextStartedActivityForResult().intent;
        QRCodeScannerMLActivity scanner = Robolectric.buildActivity(QRCodeScannerMLActivity.class, scan).setup().get();
        assertTrue(await(() -> "Invalid QR code. Please scan it using the camera.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(scanner.isFinishing());
        assertTrue(server.store().list("scanshare_tokens").isEmpty());
    }

    /** City Hospital's (HIP1) counter C7, whose running token is 3; returns its id. */
    private String putCounterC7() {
        JsonObject counter = new JsonObject();
        counter.addProperty("hipId", "HIP1");
        counter.addProperty("counterCode", "C7");
        counter.addProperty("runningToken", "3");
        // put returns the id the store assigned. tokenDetailsShowRunningToken keeps it so it can
        // later change this counter's runningToken through update.
        return server.store().put("scanshare_counters", counter);
    }

    /** A token of the ABHA address given at a hospital's counter C1. */
    private void putToken(String hipName, String hipId, String dateCreated, String tokenNumber) {
        JsonObject token = new JsonObject();
        token.addProperty("hipName", hipName);
        token.addProperty("hipId", hipId);
        // Every stored token uses counter C1 and the test's ABHA address as patientId, so the
        // history request for that address returns all of them.
        token.addProperty("counterCode", "C1");
        token.addProperty("patientId", ABHA);
        token.addProperty("dateCreated", dateCreated);
        token.addProperty("tokenNumber", tokenNumber);
        server.store().put("scanshare_tokens", token);
    }

    /** Opens the token history as the app does; returns the screen. */
    private AppNavigationActivity openTokenHistory() {
        // The isLaunchTokenHistory extra makes AppNavigationActivity open straight on the history
        // list, as the app's own launch does.
        Intent history = new Intent(RuntimeEnvironment.getApplication(), AppNavigationActivity.class).putExtra("isLaunchTokenHistory", true);
        return Robolectric.buildActivity(AppNavigationActivity.class, history).setup().get();
    }

    /** A history row shares again with its counter; the token's details then show the counter's running token, refreshed after a wait. */
    @Test
    public void tokenDetailsShowRunningToken() throws Exception {
        signInWithAbha();
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hipId", "HIP1");
        hospital.addProperty("name", "City Hospital");
        server.store().put("scanpay_hospitals", hospital);
        String counterId = putCounterC7();
        // As TokenHistoryAdapter opens it for a row of City Hospital's counter C7.
        DriefCaseApplication.setShareHipId("HIP1");
        DriefCaseApplication.setShareCounterId("C7");
        Intent again = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class).putExtra("ShareProfile", true)
                .putExtra("isLaunchedFromTokenHistory", true).putExtra("healthId", ABHA);
        Robolectric.buildActivity(QRScannerActivity.class, again).setup();
        assertTrue("token shown; server saw: " + server.requests(), await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tokenNumber) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        // The dashboard's hospital-token card (Remote Config switches running tokens on).
        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        new TokenDetailsDialog().show(host.getSupportFragmentManager(), "CurrentRunningTokenDialog");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) details.findViewById(R.id.tvTokenNumberValue)).getText().toString());
        TextView running = details.findViewById(R.id.tvCurrentTokenNumberValue);
        // The running token comes from the counter record, where putCounterC7 stored "3". The text
        // view fills in asynchronously, so it is polled.
        assertTrue("server saw: " + server.requests(), await(() -> "3".equals(running.getText().toString())));
        // Refresh waits out the remote config's interval, then fetches the counter's new running token and waits again.
        View refresh = details.findViewById(R.id.refreshCurrentToken);
        // Right after the dialog opens, refresh is disabled until its wait runs out. The counter
        // is moved to "4" before the button enables, so the next fetch must return the new value.
        assertFalse(refresh.isEnabled());
        JsonObject moved = new JsonObject();
        moved.addProperty("runningToken", "4");
        server.store().update("scanshare_counters", counterId, moved);
        assertTrue(await(refresh::isEnabled));
        refresh.performClick();
        // A click disables refresh again at once. The text must then change from "3" to "4", which
        // proves that a new request was made rather than the old value being redrawn.
        assertFalse(refresh.isEnabled());
        assertTrue("server saw: " + server.requests(), await(() -> "4".equals(running.getText().toString())));
    }

    /** A staff member's ad-free hours (48) are up at three in the afternoon, 50 hours on: the token's OK clears them. */
    @Test
    public void staffAdFreeHoursEndInTheAfternoon() throws Exception {
        signInWithAbha();
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hipId", "HIP1");
        hospital.addProperty("name", "City Hospital");
        server.store().put("scanpay_hospitals", hospital);
        putCounterC7();
        DriefCaseApplication.setShareHipId("HIP1");
        DriefCaseApplication.setShareCounterId("C7");
        Intent again = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class)
                .putExtra("isLaunchedFromTokenHistory", true).putExtra("healthId", ABHA);
        Robolectric.buildActivity(QRScannerActivity.class, again).setup();
        assertTrue("token shown; server saw: " + server.requests(), await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tokenNumber) != null));
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                String.format("GMT%+03d:00", Math.floorMod(15 - utcHour + 12, 24) - 12)));
        try {
            DriefCaseApplication.setAdsDisabledForStaff(true);
            // The disable time is formatted while the shifted zone is the default, 50 hours before
            // now. That is past the 48-hour span that the test's doc names.
            DriefCaseApplication.setAdsDisabledTime(DateUtils.formatDate(
                    new java.util.Date(System.currentTimeMillis() - 50 * 60 * 60 * 1000L), "yyyy-MM-dd HH:mm"));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        } finally {
            // The previous zone is restored in finally, so later tests see the original default
            // even if the click throws.
            java.util.TimeZone.setDefault(zone);
        }
        // The fallback in getBoolean is true, so the assertion passes only if false was actually
        // written when OK was pressed.
        assertFalse(DriefCaseApplication.getSecurePrefs().getBoolean("IsAdsDisabledForStaff", true));
    }

    /** An expired ABHA token is regenerated first; the running token is then asked for with the new ABHA token. */
    @Test
    public void tokenDetailsRegenerateExpiredAbhaToken() throws Exception {
        signInWithAbha();
        putCounterC7();
        // The ABHA token kept last for the address expired a minute ago.
        JsonObject payload = new JsonObject();
        payload.addProperty("system", "ABHA-A");
        payload.addProperty("typ", "Transaction");
        payload.addProperty("sub", ABHA);
        // exp is in seconds, as JWT claims use: the current epoch seconds minus 60, so the token
        // expired one minute ago.
        payload.addProperty("exp", System.currentTimeMillis() / 1000L - 60);
        java.util.Base64.Encoder url = java.util.Base64.getUrlEncoder().withoutPadding();
        JsonObject expired = new JsonObject();
        // The three parts are base64url-encoded without padding and joined with dots, in JWT form.
        // The header declares alg none, and "old" fills the signature part.
        expired.addProperty("token", url.encodeToString("{\"alg\":\"none\"}".getBytes()) + "."
                + url.encodeToString(payload.toString().getBytes()) + ".old");
        expired.addProperty("refreshToken", "refresh-expired");
        expired.addProperty("abhaAddress", ABHA);
        server.store().put("abha_token", expired);
        // The token the share at City Hospital's counter C7 gave.
        DriefCaseApplication.setQueueTokenNumber("1");
        DriefCaseApplication.setHipId("HIP1");
        DriefCaseApplication.setCounterId("C7");

        AppNavigationActivity host = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        TokenDetailsDialog details = new TokenDetailsDialog();
        details.show(host.getSupportFragmentManager(), "CurrentRunningTokenDialog");
        shadowOf(Looper.getMainLooper()).idle();
        TextView running = details.getDialog().findViewById(R.id.tvCurrentTokenNumberValue);
        // Reaching "3" is the proof. The running token only arrives once the request carrying a
        // regenerated ABHA token succeeds.
        assertTrue("server saw: " + server.requests(), await(() -> "3".equals(running.getText().toString())));
    }

    /** The token history lists the tokens of the ABHA address, newest first, and finds them by hospital name. */
    @Test
    public void tokenHistorySearchesByHospital() throws Exception {
        signInWithAbha();
        String[][] tokens = {{"City Hospital", "2026-11-02T05:00:00.000Z", "4"}, {"Lake Clinic", "2026-12-01T05:00:00.000Z", "9"}};
        for (String[] t : tokens) {
            // Each token gets hipId "HIP-" plus its token number, giving "HIP-4" and "HIP-9", so
            // the two records differ in hospital id as well as name.
            putToken(t[0], "HIP-" + t[2], t[1], t[2]);
        }
        AppNavigationActivity host = openTokenHistory();
        RecyclerView list = host.findViewById(R.id.rvTokenHistory);
        assertTrue("server saw: " + server.requests(),
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0));
        // The later-dated Lake Clinic token must come first, which shows the list is sorted newest
        // first by dateCreated.
        assertEquals("Lake Clinic", ((TextView) list.getChildAt(0).findViewById(R.id.tvHipName)).getText().toString());
        ((android.widget.EditText) host.findViewById(R.id.etSearchHipName)).setText("city");
        // Lower-case "city" must still match "City Hospital", so the filter ignores case. Exactly
        // one item and one child must remain.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.tvTokenNumberValue)).getText().toString());
    }

    /** With the history banner on, an ad row that gets no ad goes, and it goes again when a cleared search brings it back. */
    @Test
    public void tokenHistoryDropsUnfilledAdRow() throws Exception {
        signInWithAbha();
        // This config turns on the history banner unit, so the adapter adds an ad row that the
        // test then expects to be removed.
        DriefCaseApplication.setInAppAdConfigs(new org.json.JSONArray("[{\"ad_banner_unit_type\":"
                + "\"adbanner.appointment.token.history.banner.size50\",\"is_enabled\":true,\"ad_unit_id\":\"unit/history\"}]"));
        String[] hospitals = {"City Hospital", "Lake Clinic"};
        for (String name : hospitals) {
            putToken(name, "HIP1", "2026-12-01T05:00:00.000Z", "1");
        }
        AppNavigationActivity host = openTokenHistory();
        RecyclerView list = host.findViewById(R.id.rvTokenHistory);
        // The stand-in's ads answer "no fill": the ad row goes, the two tokens stay.
        assertTrue("server saw: " + server.requests(), await(() -> list.getAdapter() != null && list.getChildCount() > 0
                && list.getAdapter().getItemCount() == 2));
        android.widget.EditText search = host.findViewById(R.id.etSearchHipName);
        search.setText("city");
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        search.setText("");
        // Clearing the search rebuilds the full list. The count must return to 2, not 3, so the ad
        // row is dropped again after the rebuild.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
    }

    /** A counter the hospital does not have: the server's message shows and no token is given. */
    @Test
    public void unknownCounterGivesNoToken() throws Exception {
        signInWithAbha();
        // NOPE is never stored as a hospital, so the server answers with its not-found message.
        // The screen shows that message as a toast and finishes.
        DriefCaseApplication.setShareHipId("NOPE");
        DriefCaseApplication.setShareCounterId("C9");
        Intent again = new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class)
                .putExtra("isLaunchedFromTokenHistory", true).putExtra("healthId", ABHA);
        QRScannerActivity share = Robolectric.buildActivity(QRScannerActivity.class, again).setup().get();
        assertTrue("server saw: " + server.requests(), await(share::isFinishing));
        assertEquals("Hospital counter not found", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("scanshare_tokens").isEmpty());
    }

    /** The token beside a banner ad, as the share opens it when ads are on: it closes itself after a while. */
    @Test
    public void bannerAdsScreenShowsTokenThenCloses() throws Exception {
        signInWithAbha();
        Intent ads = new Intent(RuntimeEnvironment.getApplication(), ScanAndShareTokenBannerAdsActivity.class)
                .putExtra("abhaAddress", ABHA).putExtra("hipName", "City Hospital").putExtra("tokenNumber", "7");
        ScanAndShareTokenBannerAdsActivity screen = Robolectric.buildActivity(ScanAndShareTokenBannerAdsActivity.class, ads).setup().get();
        assertEquals("7", ((TextView) screen.findViewById(R.id.tvTokenNumberValue)).getText().toString());
        assertEquals("City Hospital", ((TextView) screen.findViewById(R.id.tvScanTokenHipName)).getText().toString());
        // Nothing is clicked here. The screen must finish by itself once its timer runs out.
        assertTrue(await(screen::isFinishing));
    }

    /** Shown for longer than ten seconds, the progress bar still moves at its pace: a tenth of the way after a tenth of the time. */
    @Test
    public void bannerAdsProgressKeepsPaceWithALongerDuration() throws Exception {
        signInWithAbha();
        // A step of 20 doubles the 10 that the finally block writes back. With 2 seconds idled,
        // the bar must reach a tenth of its maximum.
        DriefCaseApplication.setOtpIntervalMillis(20);
        try {
            Intent ads = new Intent(RuntimeEnvironment.getApplication(), ScanAndShareTokenBannerAdsActivity.class)
                    .putExtra("abhaAddress", ABHA).putExtra("hipName", "City Hospital").putExtra("tokenNumber", "7");
            ScanAndShareTokenBannerAdsActivity screen = Robolectric.buildActivity(ScanAndShareTokenBannerAdsActivity.class, ads).setup().get();
            ProgressBar bar = screen.findViewById(R.id.progressBar);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Integer arithmetic truncates, so the bar may read from 10 up to just under 11
            // percent of its maximum.
            assertEquals(10, bar.getProgress() * 100 / bar.getMax());
        } finally {
            // This is app-wide state set through a static setter, so it is put back even when the
            // assertion fails.
            DriefCaseApplication.setOtpIntervalMillis(10);
        }
    }
}
