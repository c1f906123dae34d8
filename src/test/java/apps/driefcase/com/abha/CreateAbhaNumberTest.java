/*
 * Runs the Aadhaar route to an ABHA number from a fresh launch: Splash, onboarding, Login, the
 * Aadhaar screen, then VerifyOtp, with a wrong OTP tried before the right one. aadhaarAbhaNumber
 * does that walk and returns the found screen's Intent. The first test only checks it; the second
 * continues into address creation, home and a relaunch. The class extends AppTest directly, so its
 * waits pass their 500 ms round explicitly instead of using the AbhaTestBase wrappers. The
 * short-number test checks that validation happens before any request.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.OnBoardingActivity;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.activity.VerifyOtp;

import java.time.Duration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Creating an ABHA number with Aadhaar: Login, Aadhaar number and consent, Aadhaar OTP, the profile. */
public class CreateAbhaNumberTest extends AppTest {

    @Test
    public void aadhaarOtpCreatesAbhaNumberAndOpensProfile() throws Exception {
        assertNotNull("profile screen; server saw " + server.requests(), aadhaarAbhaNumber());
        // Exactly one account must exist for the Aadhaar number, which also shows that the earlier
        // wrong OTP created none.
        assertEquals(1, server.store().find("abha_account", "aadhaar", "123412341234").size());
    }

    @Test
    public void abhaAddressIsCreatedAfterTheAadhaarAbhaNumber() throws Exception {
        // An existing address under another mobile makes this name taken, so typing it below must
        // show the red cross.
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'asha.rao@abdm', mobile:'9000000000'}").getAsJsonObject());
        // The pin-code row lets the screens look up the state and district codes for the seeded
        // pin code.
        server.store().put("pinCodes", JsonParser.parseString("{PinCode:'560001', stateCode:'29', distrctCode:'572'}").getAsJsonObject());
        AbhaAddressListActivity found = Robolectric.buildActivity(AbhaAddressListActivity.class, aadhaarAbhaNumber()).setup().get();
        ((CheckBox) found.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        found.findViewById(R.id.btnCreateAbhaHealthId).performClick();
        // Waits, advancing 500 ms each round, for the address screen. The failure message lists
        // the latest alert, toast and requests to show why it did not open.
        Intent next = awaitStarted(found, CreateAbhaActivity.class, 500);
        assertNotNull("address screen; alert " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " toast " + ShadowToast.getTextOfLatestToast() + "; server saw " + server.requests(), next);

        CreateAbhaActivity create = Robolectric.buildActivity(CreateAbhaActivity.class, next).setup().get();
        TextView first = create.findViewById(R.id.tv_suggestions_value1);
        // Suggestions load in the background; the first one is the address the test keeps.
        assertTrue("suggestions; server saw " + server.requests(), until(() -> first.getText().length() > 0, 500));
        ((EditText) create.findViewById(R.id.etAbhaAddress)).setText("asha.rao");
        assertTrue("a taken address is refused", until(() -> create.findViewById(R.id.redCross).getVisibility() == View.VISIBLE, 500));
        String chosen = first.getText().toString();
        first.performClick();
        assertTrue(until(() -> create.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE, 500));
        create.findViewById(R.id.btnProceed).performClick();
        // The ABHA number the Aadhaar OTP step created; the new address must carry this same
        // number to count as linked to it.
        String abhaNumber = server.store().find("abha_account", "aadhaar", "123412341234").get(0).get("ABHANumber").getAsString();
        assertTrue("server saw " + server.requests(), until(() -> server.store().find("abha_address", "abhaAddress", chosen + "@abdm").stream()
                .anyMatch(address -> abhaNumber.equals(address.get("ABHANumber").getAsString())), 500));
        // The sign-up ends on home, signed in: relaunched, the app opens home with the new address.
        assertNotNull("home; server saw " + server.requests(), awaitStarted(create, AppNavigationActivity.class, 500));
        // A second Splash, now signed in, must lead straight to home rather than to onboarding as
        // in aadhaarAbhaNumber.
        Intent relaunched = awaitStarted(Robolectric.buildActivity(Splash.class).setup().get(), AppNavigationActivity.class);
        assertNotNull("signed in", relaunched);
        TextView shown = Robolectric.buildActivity(AppNavigationActivity.class, relaunched).setup().get().findViewById(R.id.tvAbhaAddress);
        // contentEquals compares against the CharSequence the TextView holds, with no toString
        // needed.
        assertTrue("server saw " + server.requests(), until(() -> (chosen + "@abdm").contentEquals(shown.getText()), 500));
        // The signed-in user's row must keep the Aadhaar profile's mobile and hold the new address
        // as PHRID.
        JsonObject account = server.store().find("users", "UserId", DriefCaseApplication.getAppUserId()).get(0);
        assertEquals("9876543210", account.get("MobileNumber").getAsString());
        assertEquals(chosen + "@abdm", account.get("PHRID").getAsString());
    }

    /** Login, Proceed with ABHA, the Aadhaar number and its OTP: the screen that follows (the ABHA address list). */
    private Intent aadhaarAbhaNumber() throws Exception {
        // The Aadhaar profile the server holds for the number typed below; its mobile is the one
        // the user row is later expected to keep.
        server.store().put("aadhaar", JsonParser.parseString("{aadhaar:'123412341234', firstName:'Asha', lastName:'Rao',"
                + " name:'Asha Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'4', dayOfBirth:'12', pinCode:'560001',"
                + " address:'MG Road', mobile:'9876543210'}").getAsJsonObject());
        // First launch: Splash's posted work is idled, then its next started activity is
        // onboarding, whose skip button leads to Login.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        onboarding.findViewById(R.id.onboarding_btn_skip).performClick();
        Login login = Robolectric.buildActivity(Login.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.proceed_with_abha).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateAbhaNumberUsingAadhaar.class.getName(), next.getComponent().getClassName());

        CreateAbhaNumberUsingAadhaar aadhaar = Robolectric.buildActivity(CreateAbhaNumberUsingAadhaar.class, next).setup().get();
        ((CheckBox) aadhaar.findViewById(R.id.chkTermsCondition)).setChecked(true);
        ((EditText) aadhaar.findViewById(R.id.etAadhaarNumber)).setText("123412341234");
        // The OTP request waits 30 s from the clock's start (a phone's clock counts from boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        aadhaar.findViewById(R.id.btnGetOtp).performClick();
        Intent otpScreen = awaitStarted(aadhaar, VerifyOtp.class);
        assertNotNull("OTP screen; server saw " + server.requests(), otpScreen);

        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        // This flow names its transaction extra createAbhaTransactionId, unlike the transactionId
        // used by the other flows.
        String otp = server.lastOtp(otpScreen.getStringExtra("createAbhaTransactionId"));
        // A wrong OTP once: its message, no ABHA number, and the screen takes the right one.
        ((EditText) verify.findViewById(R.id.etOtp)).setText(otp.equals("000000") ? "111111" : "000000");
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so it can
        // never match by chance.
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        assertTrue(until(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 0));
        // The button stays enabled and no account exists, so the screen is left ready for the
        // retry below.
        assertTrue(verify.findViewById(R.id.btnVerifyOtp).isEnabled());
        assertEquals(0, server.store().list("abha_account").size());
        ((EditText) verify.findViewById(R.id.etOtp)).setText(otp);
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        // Null if the found screen never starts; callers assert on it.
        return awaitStarted(verify, AbhaAddressListActivity.class);
    }

    @Test
    public void shortAadhaarNumberShowsMessage() {
        // Built with no extras. An 8-digit number must fail the 12-digit check on the screen
        // itself, showing the error and sending zero requests.
        CreateAbhaNumberUsingAadhaar aadhaar = Robolectric.buildActivity(CreateAbhaNumberUsingAadhaar.class).setup().get();
        ((CheckBox) aadhaar.findViewById(R.id.chkTermsCondition)).setChecked(true);
        ((EditText) aadhaar.findViewById(R.id.etAadhaarNumber)).setText("12341234");
        aadhaar.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(aadhaar.getString(R.string.Please_enter_valid_12_digit_aadhaar_number),
                ((TextView) aadhaar.findViewById(R.id.errorAadhaarNumber)).getText().toString());
        assertEquals(0, server.requests().size());
    }
}
