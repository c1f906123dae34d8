/*
 * Drives the change-consent-PIN screen through Robolectric against the test server's store. Each
 * test signs in with the ABHA address, stores the PIN 1234, opens the screen with the address in
 * its healthId extra, clicks through its views and dialogs, then checks the stored consent_pins
 * record or what is shown. The old PIN has to be accepted before the new-PIN section appears, so
 * the new PIN is typed only after awaiting that section. The forgot-PIN tests walk the OTP dialog,
 * count SMS consent prompts, and check when the ABHA token is regenerated.
 */
package apps.driefcase.com.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.ChangeConsentPinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Changing the consent PIN: the old PIN is verified first, then the new one is set. */
public class ConsentPinTest extends ConsentTest {

    /** The change-PIN screen as the ABHA profile opens it for the address. */
    private ChangeConsentPinActivity openChangePin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeConsentPinActivity.class);
        intent.putExtra("healthId", ABHA);
        // setup creates, starts and resumes the screen, so its views can be used straight away.
        return Robolectric.buildActivity(ChangeConsentPinActivity.class, intent).setup().get();
    }

    private String storedPin() {
        // Reads the pin of the first consent_pins record for ABHA. It throws instead of returning
        // null when there is no such record, so call it only after putConsentPin.
        return server.store().find("consent_pins", "abhaAddress", ABHA).get(0).get("pin").getAsString();
    }

    @Test
    public void changePin() throws Exception {
        // The token goes into the application's pending-request map, stamped with the current
        // time, so the screen starts with a cached token.
        cacheAbhaToken(signInWithAbha("9876543210"));
        putConsentPin("1234");
        ChangeConsentPinActivity change = openChangePin();
        ((EditText) change.findViewById(R.id.etOldConsentPin)).setText("1234");
        click(change.findViewById(R.id.tvSubmit));
        // The new-PIN section stays hidden until the old PIN is accepted. Awaiting its visibility
        // keeps the second step after the server's answer.
        assertTrue("old PIN verified; server saw: " + server.requests(),
                await(() -> change.findViewById(R.id.llNewChangePin).getVisibility() == View.VISIBLE));

        ((EditText) change.findViewById(R.id.etNewConsentPin)).setText("5678");
        click(change.findViewById(R.id.tvSubmitNewPin));
        // Polls the store rather than the UI, because the PIN is only changed once the server
        // holds 5678.
        assertTrue("new PIN set; server saw: " + server.requests(), await(() -> "5678".equals(storedPin())));
    }

    @Test
    public void wrongOldPinIsRefused() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putConsentPin("1234");
        ChangeConsentPinActivity change = openChangePin();
        ((EditText) change.findViewById(R.id.etOldConsentPin)).setText("9999");
        click(change.findViewById(R.id.tvSubmit));
        // 9999 is not the stored 1234. The alert shows, the new-PIN section stays GONE and the
        // store keeps 1234.
        assertTrue(await(() -> alertShown("Invalid consent PIN")));
        assertEquals(View.GONE, change.findViewById(R.id.llNewChangePin).getVisibility());
        assertEquals("1234", storedPin());
    }

    /** Forgot PIN tapped twice: an OTP SMS opens one consent prompt, and none once the screen is closed. */
    @Test
    public void forgotPinTappedTwiceOpensOneSmsPrompt() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putConsentPin("1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeConsentPinActivity.class);
        intent.putExtra("healthId", ABHA);
        // The controller is kept, unlike in openChangePin, so the screen can later be paused,
        // stopped and destroyed.
        ActivityController<ChangeConsentPinActivity> screen = Robolectric.buildActivity(ChangeConsentPinActivity.class, intent).setup();
        ChangeConsentPinActivity change = screen.get();
        click(change.findViewById(R.id.tvForgotPin));
        assertTrue(await(() -> dialogWith(R.id.etOTP) != null));
        click(dialogWith(R.id.etOTP).findViewById(R.id.tv_Cancel));
        click(change.findViewById(R.id.tvForgotPin));
        assertTrue(await(() -> dialogWith(R.id.etOTP) != null));
        // Two taps followed by one SMS must start exactly one prompt under request code 1001.
        assertEquals(1, smsConsentPrompts(change, 1001));

        // Once the screen is destroyed, the same broadcast must start no prompt.
        screen.pause().stop().destroy();
        assertEquals(0, smsConsentPrompts(change, 1001));
    }

    @Test
    public void forgottenPinIsResetByOtp() throws Exception {
        cacheAbhaToken(signInWithAbha("9876543210"));
        putConsentPin("1234");
        ChangeConsentPinActivity change = openChangePin();
        click(change.findViewById(R.id.tvForgotPin));
        assertTrue("OTP asked; server saw: " + server.requests(), await(() -> dialogWith(R.id.etOTP) != null));
        // The first pin_reset_sessions record identifies the session whose OTP is typed in.
        String session = server.store().list("pin_reset_sessions").get(0).get("id").getAsString();
        Dialog otp = dialogWith(R.id.etOTP);
        ((EditText) otp.findViewById(R.id.etOTP)).setText(server.lastOtp(session));
        click(otp.findViewById(R.id.tv_ok));
        assertTrue("new PIN asked; server saw: " + server.requests(), await(() -> dialogWith(R.id.etCreateConsentPin) != null));
        Dialog pin = dialogWith(R.id.etCreateConsentPin);
        ((EditText) pin.findViewById(R.id.etCreateConsentPin)).setText("8642");
        click(pin.findViewById(R.id.tvSubmit));
        assertTrue("PIN reset; server saw: " + server.requests(), await(() -> "8642".equals(storedPin())));
    }

    /** Forgot PIN with an ABHA token fetched seconds before its exp: the tap after that exp regenerates it. */
    @Test
    public void tokenFetchedNearItsExpiryIsRegeneratedForTheNextForgotPin() throws Exception {
        String token = signInWithAbha("9876543210");
        putConsentPin("1234");
        // The sign-in token expires 1800 s out. expireAbhaTokenSoon gives it an exp five seconds
        // from now and returns that exp.
        long exp = expireAbhaTokenSoon(server.store().find("abha_token", "token", token).get(0).get("id").getAsString());
        ChangeConsentPinActivity change = openChangePin();
        click(change.findViewById(R.id.tvForgotPin));
        assertTrue("OTP asked; server saw: " + server.requests(), await(() -> dialogWith(R.id.etOTP) != null));
        click(dialogWith(R.id.etOTP).findViewById(R.id.tv_Cancel));
        // Before exp the token is still valid, so the first tap must not call regenerateToken.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
        // Once exp has passed, the second tap has to regenerate the token before the OTP is asked.
        waitPast(exp);
        click(change.findViewById(R.id.tvForgotPin));
        assertTrue("OTP asked; server saw: " + server.requests(), await(() -> dialogWith(R.id.etOTP) != null));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/v3/phr/profile/regenerateToken")));
    }
}
