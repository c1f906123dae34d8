/*
 * Drives the ABHA card flows end to end against the in-process test server. Each test seeds the
 * server store with a signed-in user and an ABHA address record. All tests but one also seed a
 * kept ABHA token, built as three dot-separated base64url parts whose claims carry system, subject
 * and exp. The card is reached either from the card activity directly (openCard) or from home's
 * first service card (openAbhaFromHome), and the tests then wait for the card, an OTP dialog or a
 * server-side change. Token handling is checked by varying exp, system and the time a regenerated
 * token was kept.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.ConsentRequestDetail;
import apps.driefcase.com.activity.DisplayHealthIdCardActivity;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AbhaDetailsFragment;
import unnamed.ConsentPagerAdapter;

/** The ABHA card of an address: its token from the token cache (or regenerated when expired), then the card image. */
public class AbhaCardTest extends AbhaTestBase {

    /** An ABHA address of the signed-in user with a cached ABHA token that expires at exp (seconds). */
    private DisplayHealthIdCardActivity openCard(long exp) {
        // Delegates with system ABHA-A, the system every live-token test here expects to be
        // accepted; only tokenOfAnotherSystemFallsBackToTheAddressOtp passes a different one.
        return openCard(exp, "ABHA-A");
    }

    /** Signed in, with the KYC-verified ABHA address asha.rao@abdm on the server and no ABHA token kept for it. */
    private String withAddress() {
        // The address record's mobile matches the signed-in number;
        // addressWithoutKycOffersToCompleteKyc later overwrites kycVerified with false to get the
        // KYC prompt.
        String userId = signIn("9876543210");
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'asha.rao@abdm', mobile:'9876543210',"
                + " firstName:'Asha', lastName:'Rao', ABHANumber:'', kycVerified:true}").getAsJsonObject());
        return userId;
    }

    /** Signed in, with the ABHA address asha.rao@abdm and its ABHA token (expiring at exp, in seconds) kept on the server. */
    private String withKeptToken(long exp, String system) {
        String userId = withAddress();
        // The token is built like a JWT: a base64url header of an empty JSON object, then
        // base64url claims, then a literal signature part. Padding is dropped, as JWT segments
        // carry none.
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        // exp is in epoch seconds, so callers pass System.currentTimeMillis() / 1000 plus an
        // offset: +1200 gives a token valid for 20 minutes, and -60 gives one that expired a
        // minute ago. system is the claim tokenOfAnotherSystemFallsBackToTheAddressOtp varies to
        // get the OTP fallback.
        String claims = "{\"system\":\"" + system + "\",\"typ\":\"Transaction\",\"sub\":\"asha.rao@abdm\",\"exp\":" + exp + "}";
        JsonObject token = new JsonObject();
        token.addProperty("token", url.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig");
        token.addProperty("refreshToken", "ref-asha");
        token.addProperty("abhaAddress", "asha.rao@abdm");
        token.addProperty("ABHANumber", "");
        server.store().put("abha_token", token);
        // Returns the user id so callers can pass it on to openAbhaFromHome or put it in the card
        // intent.
        return userId;
    }

    private DisplayHealthIdCardActivity openCard(long exp, String system) {
        String userId = withKeptToken(exp, system);
        // The user's ABHA addresses as the home screen keeps them, with the one it shows.
        AbhaAddressDetails details = new AbhaAddressDetails();
        details.setUserId(userId);
        details.setAbhaAddress("asha.rao@abdm");
        details.setHealthIDNumber("");
        ArrayList<AbhaAddressDetails> list = new ArrayList<>();
        list.add(details);
        // The card activity is started directly, so the static address list and dashboard address
        // that home would otherwise have set are filled here first.
        DriefCaseApplication.setItemList(list);
        DriefCaseApplication.setHealthIdOnDashboard("asha.rao@abdm");
        // The extras name the address to show, the member it belongs to and the full address list,
        // which holds just the one address here.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DisplayHealthIdCardActivity.class)
                .putExtra("healthId", "asha.rao@abdm").putExtra("memberId", userId)
                .putExtra("healthIdList", new String[]{"asha.rao@abdm"});
        // setup() takes the activity through create, start, resume and visible, so its startup has
        // run before the tests wait on it.
        return Robolectric.buildActivity(DisplayHealthIdCardActivity.class, start).setup().get();
    }

    /**
     * The list is measured with unspecified specs and laid out again on every poll, so its
     * children exist for later clicks. The result depends only on the adapter count reaching
     * exactly two, which the tests take as the card having loaded.
     */
    private static boolean cardShown(DisplayHealthIdCardActivity screen) {
        RecyclerView cards = screen.findViewById(R.id.rvAbhaCardList);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        return cards.getAdapter().getItemCount() == 2;
    }

    /** From the app's start: home lists the user's ABHA address, and its ABHA card service opens the ABHA screen. */
    private View openAbhaFromHome(String userId) throws Exception {
        // The user's linked ABHA address (the dashboard lists it) and home's services, the ABHA card first.
        JsonObject user = server.store().find("users", "UserId", userId).get(0);
        // PHRID links the address to the account; home reads it for the dashboard address that the
        // wait below matches.
        user.addProperty("PHRID", "asha.rao@abdm");
        server.store().update("users", user.get("id").getAsString(), user);
        String[] services = {"ABHACard", "DoctorConsult", "Reels"}; // home shows three at least
        // Service i gets id S<i> and sortorder i, so ABHACard sorts first and lands in the first
        // service card. Only that service gets a readable title, and the wait below matches on it.
        for (int i = 0; i < services.length; i++) {
            server.store().put("services", JsonParser.parseString("{serviceid:'S" + i + "', shortcode:'" + services[i]
                    + "', servicetitle:'" + (i == 0 ? "ABHA card" : services[i]) + "', serviceoffertext:'', smallimageurl:'',"
                    + " mediumimageurl:'', bigimageurl:'', serviceportraitimage:'', inAppURL:'', totalServiceDetails:0,"
                    + " sortorder:" + i + "}").getAsJsonObject());
        }
        // Splash runs first, and home is built from the intent Splash started, so home gets
        // whatever extras Splash put in.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class,
                started(splash, AppNavigationActivity.class)).setup().get();
        TextView name = home.findViewById(R.id.tvFirstServiceName);
        // Waits until home shows both the first service's title and the linked address, meaning
        // both the services and the user data have arrived. The failure message lists the requests
        // the server saw, to explain a timeout.
        assertTrue("server saw " + server.requests(), until(() -> "ABHA card".contentEquals(name.getText())
                && ((TextView) home.findViewById(R.id.tvAbhaAddress)).getText().toString().equals("asha.rao@abdm")));
        home.findViewById(R.id.firstServiceCardImageLayout).performClick();
        // The click swaps AbhaDetailsFragment into the container. Its view is returned so the
        // tests look up the card controls inside it.
        assertTrue(until(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AbhaDetailsFragment));
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void homeOpensTheCardOfTheUsersAbhaAddress() throws Exception {
        // With +1200 seconds the kept token stays valid for 20 minutes, so the card image can load
        // without regeneration or an OTP.
        View details = openAbhaFromHome(withKeptToken(System.currentTimeMillis() / 1000 + 1200, "ABHA-A"));
        assertTrue("server saw " + server.requests(), until(() -> ((ImageView) details.findViewById(R.id.ivAbhaCard)).getDrawable() != null));
        assertEquals("asha.rao@abdm", ((Spinner) details.findViewById(R.id.abhaAddressSpinner)).getSelectedItem());
        details.findViewById(R.id.imgShare).performClick();
        Intent chooser;
        // Earlier activities (Splash, home) were also started, so started intents are drained
        // until the share chooser appears. A null ends the loop, and the test then fails on the
        // null chooser.
        do {
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The chooser wraps the share intent in EXTRA_INTENT; its type shows the card is shared as
        // a PNG image.
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** A request denied on its detail screen leaves the ABHA screen's Requests tab, which reloads when the detail screen closes. */
    @Test
    public void deniedRequestLeavesTheRequestsTab() throws Exception {
        String userId = withKeptToken(System.currentTimeMillis() / 1000 + 1200, "ABHA-A");
        // One consent request in REQUESTED state for the test address, with enough fields for the
        // list row and the detail screen. Its store id is kept to check the status afterwards.
        String id = server.store().put("consent_requests", JsonParser.parseString("{patientAddress:'asha.rao@abdm',status:'REQUESTED',"
                + "createdAt:'2026-01-02T10:00:00.00',requester:{name:'Dr. Mehta'},hiu:{id:'hiu-1',name:'City Hospital'},"
                + "purpose:{code:'CAREMGT',text:'Care Management'},patient:{id:'asha.rao@abdm'},hiTypes:['Prescription'],"
                + "permission:{accessMode:'VIEW',dateRange:{from:'2025-01-01T00:00:00.00',to:'2026-01-01T00:00:00.00'},"
                + "dataEraseAt:'2027-01-01T00:00:00.00',frequency:{unit:'HOUR',value:1,repeats:0}}}").getAsJsonObject());
        View details = openAbhaFromHome(userId);
        // This is the home activity built inside openAbhaFromHome; the tab pages live in its
        // fragment manager.
        AppNavigationActivity home = AppNavigationActivity.getInstance();
        ((TabLayout) details.findViewById(R.id.tabsLayout)).getTabAt(1).select();
        // Selecting tab 1 (Requests) makes the pending-requests page load. The wait needs both
        // that page's view and the one seeded request in its list.
        assertTrue("server saw " + server.requests(), until(() -> requests(home) != null && requests(home).getAdapter().getItemCount() == 1));
        RecyclerView list = requests(home);
        // EXACTLY specs of 1000x2000 give the list room to bind its first row, which the click
        // below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        // The row click starts ConsentRequestDetail through home. The detail screen is then built
        // from that same intent, so it gets the request's extras.
        Intent open = started(home, ConsentRequestDetail.class);
        ConsentRequestDetail detail = Robolectric.buildActivity(ConsentRequestDetail.class, open).setup().get();
        detail.findViewById(R.id.tvDeny).performClick();
        // Deny asks for confirmation, and the positive button confirms it. The detail screen must
        // then send the denial and finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("server saw " + server.requests(), until(detail::isFinishing));
        // The server's record itself must become DENIED, not just the screen.
        assertEquals("DENIED", server.store().get("consent_requests", id).get("status").getAsString());
        // Separately built activities do not pass results to each other here, so the detail
        // screen's result code and intent are fed back to home by hand. This is what triggers the
        // list reload.
        shadowOf(home).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // A denied request is no longer pending, so the reloaded list is empty.
        assertTrue(until(() -> requests(home) != null && requests(home).getAdapter().getItemCount() == 0));
    }

    /** The Requests tab's list, once its page is shown. */
    private static RecyclerView requests(AppNavigationActivity home) {
        // Scans every fragment in home's manager, since the pager's pages are attached there and
        // not just the current container. Returns null until a pending-requests page has a view,
        // so callers check for null first. If several such pages had views, the last one scanned
        // wins.
        RecyclerView list = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof ConsentPagerAdapter.PendingRequestsFragment && page.getView() != null) {
                list = page.getView().findViewById(R.id.rv_ConsentList);
            }
        }
        return list;
    }

    @Test
    public void addressWithoutKycOffersToCompleteKyc() throws Exception {
        // The token is valid, so the only thing standing between the user and the card is the KYC
        // state.
        String userId = withKeptToken(System.currentTimeMillis() / 1000 + 1200, "ABHA-A");
        JsonObject notVerified = new JsonObject();
        notVerified.addProperty("kycVerified", false);
        // The update carries only the kycVerified field of the single abha_address record, found
        // by its store id.
        server.store().update("abha_address", server.store().list("abha_address").get(0).get("id").getAsString(), notVerified);
        View details = openAbhaFromHome(userId);
        // With kycVerified false, the ABHA screen must show the KYC-incomplete panel, and its text
        // must mention KYC.
        assertTrue("server saw " + server.requests(), until(() -> details.findViewById(R.id.kycIncompleteErrorLayout).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) details.findViewById(R.id.tvKycIncompleteError)).getText().toString().contains("KYC"));
    }

    @Test
    public void noKeptTokenFallsBackToTheAddressOtp() throws Exception {
        // withAddress keeps no token, so the ABHA screen must fall back to an OTP sent to the
        // address's mobile.
        View details = openAbhaFromHome(withAddress());
        // Waits for both the OTP dialog and an OTP recorded by the server for that mobile. The OTP
        // is then read back from the server and typed into the dialog.
        assertTrue("server saw " + server.requests(), until(() -> otpDialog() != null && server.lastOtp("9876543210") != null));
        Dialog dialog = otpDialog();
        ((EditText) dialog.findViewById(R.id.etOTP)).setText(server.lastOtp("9876543210"));
        // Confirming the OTP must lead to the card image being drawn.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue("server saw " + server.requests(), until(() -> ((ImageView) details.findViewById(R.id.ivAbhaCard)).getDrawable() != null));
    }

    @Test
    public void cardIsShownSavedAndShared() throws Exception {
        // The token is valid for 20 more minutes, so the card must load without regeneration.
        DisplayHealthIdCardActivity screen = openCard(System.currentTimeMillis() / 1000 + 1200);
        assertTrue("server saw " + server.requests(), until(() -> cardShown(screen)));
        RecyclerView cards = screen.findViewById(R.id.rvAbhaCardList);
        // The list is laid out again at 5000 px tall so the second row, the card with its save and
        // share buttons, is bound.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1000, 5000);
        View card = cards.getChildAt(1);
        // Saving must file the card on the server, and the saved record must carry the shown
        // address.
        card.findViewById(R.id.tvSaveToDocument).performClick();
        assertTrue("server saw " + server.requests(), until(() -> !server.store().list("abha_card_saved").isEmpty()));
        assertEquals("asha.rao@abdm", server.store().list("abha_card_saved").get(0).get("abhaAddress").getAsString());
        card.findViewById(R.id.imgShare).performClick();
        // The share button must start a chooser that wraps an ACTION_SEND of a PNG image.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
    }

    @Test
    public void expiredTokenIsRegeneratedBeforeTheCard() throws Exception {
        // exp is a minute in the past, so the app must regenerate the token before the card loads.
        // The regenerate endpoint must then appear among the server requests.
        DisplayHealthIdCardActivity screen = openCard(System.currentTimeMillis() / 1000 - 60);
        assertTrue("server saw " + server.requests(), until(() -> cardShown(screen)));
        assertTrue(server.requests().toString().contains("/v3/phr/profile/regenerateToken"));
    }

    /** A kept token that expires seconds after it is fetched is not reused past its exp: the next card regenerates it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRegeneratedForTheNextCard() throws Exception {
        // exp is 5 seconds ahead, so the token is still valid for the first card and no
        // regeneration is expected.
        long exp = System.currentTimeMillis() / 1000 + 5;
        DisplayHealthIdCardActivity screen = openCard(exp);
        assertTrue("server saw " + server.requests(), until(() -> cardShown(screen)));
        assertTrue(!server.requests().toString().contains("/v3/phr/profile/regenerateToken"));
        // Once exp has passed, a second screen is built from the same intent. It must not reuse
        // the fetched token, so it must call the regenerate endpoint.
        waitPast(exp);
        DisplayHealthIdCardActivity again = Robolectric.buildActivity(DisplayHealthIdCardActivity.class, screen.getIntent()).setup().get();
        assertTrue("server saw " + server.requests(), until(() -> cardShown(again)));
        assertTrue(server.requests().toString().contains("/v3/phr/profile/regenerateToken"));
    }

    /** A token regenerated more than 28 minutes ago (as RegenerateTokenCallback keeps it) gives way to the kept one. */
    @Test
    public void oldRegeneratedTokenGivesWayToTheKeptToken() throws Exception {
        // A regenerated token for the address, stamped 40 minutes ago in dd-MM-yyyy HH:mm form, is
        // put in the pending-request map. At 40 minutes it is past the 28-minute limit, so the
        // card must still load, using the server's kept token instead.
        CheckUserLoginStatusResponse old = new CheckUserLoginStatusResponse();
        old.setAccessToken("tok-regenerated-earlier");
        old.setAccessTokenDtm(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 40 * 60 * 1000L)));
        DriefCaseApplication.getPendingRequestMap().put("asha.rao@abdm", old);
        DisplayHealthIdCardActivity screen = openCard(System.currentTimeMillis() / 1000 + 1200);
        assertTrue("server saw " + server.requests(), until(() -> cardShown(screen)));
    }

    @Test
    public void tokenOfAnotherSystemFallsBackToTheAddressOtp() throws Exception {
        // With system ABHA-N instead of ABHA-A, the kept token is not used. The screen must
        // instead ask for the address's OTP, and the card loads once that OTP is confirmed.
        DisplayHealthIdCardActivity screen = openCard(System.currentTimeMillis() / 1000 + 1200, "ABHA-N");
        assertTrue("server saw " + server.requests(), until(() -> otpDialog() != null && server.lastOtp("9876543210") != null));
        Dialog dialog = otpDialog();
        ((EditText) dialog.findViewById(R.id.etOTP)).setText(server.lastOtp("9876543210"));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue("server saw " + server.requests(), until(() -> cardShown(screen)));
    }

    /** The shown dialog that asks for an OTP (a loader may be shown over it). */
    private static Dialog otpDialog() {
        // A loader dialog may be the latest one shown, so all shown dialogs are scanned for the
        // one holding the OTP field. Null means none is up yet, which the waits treat as not
        // ready.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.etOTP) != null) {
                return dialog;
            }
        }
        return null;
    }
}
