/*
 * Exercises the ABHA profile screens hosted in home: showing and editing the profile, renewing a
 * near-expiry token for the consent PIN, changing the mobile by OTP, linking an address to the
 * user, and the link search's guards. openHome seeds a signed-in user, a full address record, a
 * kept token and the pin code, state and district lookups, then builds home. Fragments are shown
 * through home.replaceFragment with the arguments the app's own menus pass. The mobile-change
 * tests instead set up the session the ABHA screens leave in static application state, along with
 * the time its token was kept.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.ABDMUpdateMobileActivity;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AbdmProfileFragment;
import unnamed.AbhaProfileFragment;
import unnamed.DateUtils;
import unnamed.LinkAbhaFragment;
import unnamed.LoaderManager;

/** Editing the ABHA profile of an address from the home screen's ABHA profile. */
public class AbhaProfileTest extends AbhaTestBase {

    /** Signed in, with an ABHA address and its cached ABHA token; the home host is open. */
    private AppNavigationActivity openHome() {
        // With +1200 seconds the kept token stays valid for the whole test.
        return openHome(System.currentTimeMillis() / 1000 + 1200);
    }

    /** As openHome, with the ABHA token kept on the server expiring at exp (in seconds). */
    private AppNavigationActivity openHome(long exp) {
        signIn("9876543210");
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'asha.rao@abdm', mobile:'9876543210',"
                + " firstName:'Asha', middleName:'', lastName:'Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'04',"
                + " dayOfBirth:'12', pincode:'560001', address:'MG Road', ABHANumber:''}").getAsJsonObject());
        // The token is shaped like a JWT: a base64url empty header, claims with system, subject
        // and exp, and a literal signature. Unlike the token in AbhaCardTest, it has no typ claim.
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"system\":\"ABHA-A\",\"sub\":\"asha.rao@abdm\",\"exp\":" + exp + "}";
        JsonObject token = new JsonObject();
        token.addProperty("token", url.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig");
        token.addProperty("refreshToken", "ref-asha");
        token.addProperty("abhaAddress", "asha.rao@abdm");
        token.addProperty("ABHANumber", "");
        server.store().put("abha_token", token);
        // The pin code lookup rows map the pin code to a state code and a district code, which the
        // states and districts records name. The editor looks these up when it opens.
        server.store().put("pinCodes", JsonParser.parseString("{PinCode:'560001', stateCode:'29', distrctCode:'572'}").getAsJsonObject());
        server.store().put("states", JsonParser.parseString("{stateCode:'29', stateName:'Karnataka'}").getAsJsonObject());
        server.store().put("districts", JsonParser.parseString("{districtCode:'572', districtName:'Bengaluru'}").getAsJsonObject());
        // Home is built without an intent, since the tests put fragments into it themselves.
        return Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
    }

    /** Shows the address's profile as the menu's "My ABHA profile" (MenuAdapter) does, once its date of birth is in. */
    private AbhaProfileFragment showProfile(AppNavigationActivity home) throws Exception {
        // The same address is passed both as the shown id and as the selected id.
        Bundle bundle = new Bundle();
        bundle.putString("healthId", "asha.rao@abdm");
        bundle.putString("selectedHealthId", "asha.rao@abdm");
        bundle.putString("healthIdNumber", "");
        AbhaProfileFragment profile = new AbhaProfileFragment();
        profile.setArguments(bundle);
        home.replaceFragment(profile);
        // The profile counts as shown once the birth date field holds the seeded year 1990,
        // meaning the profile was fetched with the kept token.
        assertTrue("server saw " + server.requests(), until(() -> profile.getView() != null && ((TextView) profile.getView()
                .findViewById(R.id.tvDobValue)).getText().toString().contains("1990")));
        return profile;
    }

    @Test
    public void editedNameIsSavedOnTheAbhaProfile() throws Exception {
        AppNavigationActivity home = openHome();
        // Edit opens the editor.
        AbhaProfileFragment profile = showProfile(home);
        // Edit must replace the profile with AbdmProfileFragment in the same container.
        profile.getView().findViewById(R.id.cvEditProfile).performClick();
        // These waits are not asserted; if one times out, the cast or the view lookups below fail
        // instead.
        until(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AbdmProfileFragment);
        AbdmProfileFragment editor = (AbdmProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        until(() -> editor.getView() != null);
        ((EditText) editor.getView().findViewById(R.id.etLastName)).setText("Menon");
        // The pin code's state and district are looked up when the editor opens.
        until(() -> server.requests().toString().contains("/GetPincodeDetails"));
        // A pause, an always-true wait and a one-second idle of the main looper come between the
        // lookup request and Save.
        Thread.sleep(300);
        until(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Save must write the edited last name to the address record. The failure message includes
        // the latest toast's text to explain a timeout.
        editor.getView().findViewById(R.id.btnSave).performClick();
        assertTrue("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; server saw " + server.requests(), until(() -> "Menon".equals(
                server.store().find("abha_address", "abhaAddress", "asha.rao@abdm").get(0).get("lastName").getAsString())));
    }

    /** A fetched ABHA token that expires seconds later is not reused past its exp: the consent PIN link renews it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRenewedForTheConsentPin() throws Exception {
        // exp is 5 seconds ahead, so the profile loads with the kept token and no regenerate call
        // is made.
        long exp = System.currentTimeMillis() / 1000 + 5;
        AbhaProfileFragment profile = showProfile(openHome(exp));
        assertTrue(!server.requests().toString().contains("/v3/phr/profile/regenerateToken"));
        // Once exp has passed, the change-consent-PIN link must regenerate the token rather than
        // reuse the fetched one.
        waitPast(exp);
        profile.getView().findViewById(R.id.tvChangeConsentPin).performClick();
        assertTrue("server saw " + server.requests(), until(() -> server.requests().toString().contains("/v3/phr/profile/regenerateToken")));
    }

    @Test
    public void mobileNumberIsChangedByOtp() throws Exception {
        // The session is stamped now, in dd-MM-yyyy HH:mm form, so its token counts as fresh.
        keepAshaSession(DateUtils.formatNow("dd-MM-yyyy HH:mm"));

        // The screen is built without extras and works on the session keepAshaSession set up.
        ABDMUpdateMobileActivity screen = Robolectric.buildActivity(ABDMUpdateMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobileNumber)).setText("9123456780");
        screen.findViewById(R.id.btnSendOtp).performClick();
        assertTrue("server saw " + server.requests(), until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etOTP) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The OTP is keyed by the transaction the server opened for the mobile update, which is
        // looked up by its kind.
        String txnId = server.store().find("abha_txn", "kind", "updatemobile").get(0).get("txnId").getAsString();
        ((EditText) dialog.findViewById(R.id.etOTP)).setText(server.lastOtp(txnId));
        dialog.findViewById(R.id.tv_ok).performClick();
        // Confirming the OTP must change the address record's mobile to the new number.
        assertTrue("server saw " + server.requests(), until(() -> "9123456780".equals(
                server.store().find("abha_address", "abhaAddress", "asha.rao@abdm").get(0).get("mobile").getAsString())));
    }

    /** A token kept ten minutes ago is still fresh (the app counts 28 minutes): the new number's OTP is sent without a second login. */
    @Test
    public void tokenKeptTenMinutesAgoSendsTheOtpWithoutLoggingInAgain() throws Exception {
        // Kept ten minutes ago, well under the 28-minute limit, so the OTP must go out on the kept
        // token. The server then opens an update-mobile transaction.
        keepAshaSession(new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm", java.util.Locale.ENGLISH)
                .format(new java.util.Date(System.currentTimeMillis() - 10 * 60 * 1000L)));

        ABDMUpdateMobileActivity screen = Robolectric.buildActivity(ABDMUpdateMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobileNumber)).setText("9123456780");
        screen.findViewById(R.id.btnSendOtp).performClick();
        assertTrue("server saw " + server.requests(), until(() -> !server.store().find("abha_txn", "kind", "updatemobile").isEmpty()));
    }

    @Test
    public void abhaAddressIsLinkedToTheUser() throws Exception {
        AppNavigationActivity home = openHome();
        String userId = DriefCaseApplication.getAppUserId();
        // As the ABHA screen's "link ABHA address" option opens it (AbhaDetailsFragment).
        Bundle bundle = new Bundle();
        bundle.putBoolean("linkAbhaAddress", true);
        bundle.putString("memberId", userId);
        LinkAbhaFragment link = new LinkAbhaFragment();
        link.setArguments(bundle);
        home.replaceFragment(link);
        until(() -> link.getView() != null);
        // The user picks themself in the member list, then types the address.
        Spinner members = link.getView().findViewById(R.id.selectfamilymem_spinner);
        // Waits for more than one entry in the member list, then picks entry 1, which the test
        // takes to be the user.
        until(() -> members.getCount() > 1);
        members.setSelection(1);
        until(() -> true);
        ((EditText) link.getView().findViewById(R.id.etHealthId)).setText("asha.rao");
        // pastResendWait moves past the 30-second wait so the search is not skipped.
        pastResendWait();
        link.getView().findViewById(R.id.btnSearch).performClick();
        assertTrue("server saw " + server.requests(), until(() -> otpDialog() != null && server.lastOtp("9876543210") != null));
        Dialog dialog = otpDialog();
        ((EditText) dialog.findViewById(R.id.etOTP)).setText(server.lastOtp("9876543210"));
        dialog.findViewById(R.id.tv_ok).performClick();
        // The link record must tie the address to this user's id.
        assertTrue("server saw " + server.requests(), until(() -> !server.store().find("abha_links", "abhaAddress", "asha.rao@abdm").isEmpty()));
        assertEquals(userId, server.store().find("abha_links", "abhaAddress", "asha.rao@abdm").get(0).get("UserId").getAsString());
    }

    @Test
    public void searchInsideTheWaitOrOfflineLeavesNoLoaderUp() throws Exception {
        AppNavigationActivity home = openHome();
        Bundle bundle = new Bundle();
        bundle.putBoolean("linkAbhaAddress", true);
        bundle.putString("memberId", DriefCaseApplication.getAppUserId());
        LinkAbhaFragment link = new LinkAbhaFragment();
        link.setArguments(bundle);
        home.replaceFragment(link);
        until(() -> link.getView() != null);
        Spinner members = link.getView().findViewById(R.id.selectfamilymem_spinner);
        until(() -> members.getCount() > 1);
        members.setSelection(1);
        // The address list has loaded and its loader is gone.
        assertTrue(until(() -> server.requests().toString().contains("/abha-list") && LoaderManager.getDialog(home) == null));
        ((EditText) link.getView().findViewById(R.id.etHealthId)).setText("asha.rao");
        // Still inside the 30-second wait (a phone's clock counts from boot), so the search is skipped.
        link.getView().findViewById(R.id.btnSearch).performClick();
        // The search clicked inside the wait must not leave a loader dialog up.
        until(() -> true);
        assertNull(LoaderManager.getDialog(home));
        // Past the wait but offline: the search is refused with a toast, and no loader is left up.
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        // The current network info is saved so it can be restored after the offline click.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network info is how Android reports that there is no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        // Advancing the main looper 31 seconds clears the 30-second wait, so any refusal now comes
        // from being offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        link.getView().findViewById(R.id.btnSearch).performClick();
        until(() -> true);
        // The network is restored before the assertion, so a failed assertion does not leave it
        // off.
        shadowOf(network).setActiveNetworkInfo(online);
        assertNull(LoaderManager.getDialog(home));
    }

    /** The shown dialog that asks for an OTP (a loader may be shown over it). */
    private static Dialog otpDialog() {
        // All shown dialogs are scanned, since a loader may be the latest one; null means no OTP
        // dialog is up yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.etOTP) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Signs in; Asha's address and its token as the ABHA screens leave them (LinkAbhaFragment, OtpDialog), kept at keptAt. */
    private void keepAshaSession(String keptAt) throws Exception {
        // Sets up a minimal address record, a token record, the static endpoint and a
        // pending-request map entry for the address. The map entry's kept time is what decides
        // whether the token is still fresh.
        signIn("9876543210");
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'asha.rao@abdm', mobile:'9876543210'}").getAsJsonObject());
        server.store().put("abha_token", JsonParser.parseString("{token:'tok-asha', refreshToken:'ref-asha', abhaAddress:'asha.rao@abdm'}").getAsJsonObject());
        DriefCaseApplication.setApiEndpoint("asha.rao@abdm");
        CheckUserLoginStatusResponse session = new CheckUserLoginStatusResponse();
        session.setAccessToken("tok-asha");
        session.setAccessTokenDtm(keptAt);
        DriefCaseApplication.getPendingRequestMap().put("asha.rao@abdm", session);
    }
}
