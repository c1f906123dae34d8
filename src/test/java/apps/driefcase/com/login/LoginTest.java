/*
 * Exercises the mobile-number login through the fake server: the launcher path to Login, the OTP
 * screen, and where verification leads depending on what the server's store holds. An existing
 * user with services goes to home. An unknown number is registered and sent to ABHA address
 * creation, or to an address picker when ABHA addresses exist for it. A number with six ABHA
 * addresses gets the ABHA login OTP. The helper login walks Splash, onboarding and Login, and
 * awaitOtp reads back from the server's outbox the code each test types.
 */
package apps.driefcase.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.OnBoardingActivity;
import apps.driefcase.com.activity.PrivacyPolicy;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.activity.TermsAndCondition;
import apps.driefcase.com.activity.VerifyOtp;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in with a mobile number sends /LoginUser, opens the OTP screen, and the OTP sent leads on. */
public class LoginTest extends AppTest {

    /**
     * Shared by every test so stored users, ABHA addresses and lastOtp lookups all match the typed
     * number.
     */
    private static final String MOBILE = "9876543210";

    @Test
    public void mobileNumberOpensOtpScreen() throws Exception {
        Intent next = login(MOBILE);
        assertNotNull("OTP screen opened; server saw: " + server.requests(), next);
        assertEquals(VerifyOtp.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otpFromOutboxOpensHomeWithItsServices() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", "u-1");
        user.addProperty("MobileNumber", MOBILE);
        user.addProperty("PHRID", "asha@abdm");
        user.addProperty("PinCode", "560001"); // kept by an earlier profile update
        server.store().put("users", user);
        String[] services = {"DoctorConsult", "HealthRecord", "Reels"}; // home's grid shows three at least
        for (int i = 0; i < services.length; i++) {
            JsonObject service = new JsonObject();
            service.addProperty("shortcode", services[i]);
            service.addProperty("servicetitle", services[i]);
            // Sort orders start at 1, so DoctorConsult sorts first and is the name expected in
            // tvFirstServiceName.
            service.addProperty("sortorder", i + 1);
            server.store().put("services", service);
        }
        VerifyOtp otpScreen = Robolectric.buildActivity(VerifyOtp.class, login(MOBILE)).setup().get();
        // The code is read back from the server by number, so the test types exactly what was
        // sent.
        String otp = awaitOtp(MOBILE);
        assertNotNull("OTP sent; server saw: " + server.requests(), otp);
        ((EditText) otpScreen.findViewById(R.id.etOtp)).setText(otp);
        otpScreen.findViewById(R.id.btnVerifyOtp).performClick();
        Intent next = awaitStarted(otpScreen, AppNavigationActivity.class);
        assertNotNull("home opened; server saw: " + server.requests(), next);
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class, next).setup().get();
        TextView first = home.findViewById(R.id.tvFirstServiceName);
        assertTrue("services shown; server saw: " + server.requests(), until(() -> "DoctorConsult".contentEquals(first.getText()), 0));
    }

    @Test
    public void newNumberIsRegisteredAfterOtpAndCreatesAnAbhaAddress() throws Exception {
        // With nothing seeded the number is unknown; awaitOtp(null) takes the newest outbox entry,
        // whatever key it is kept under.
        VerifyOtp otpScreen = Robolectric.buildActivity(VerifyOtp.class, login(MOBILE)).setup().get();
        ((EditText) otpScreen.findViewById(R.id.etOtp)).setText(awaitOtp(null));
        otpScreen.findViewById(R.id.btnVerifyOtp).performClick();
        Intent create = awaitStartedLater(otpScreen, CreateAbhaActivity.class);
        assertNotNull("ABHA address creation opened; server saw: " + server.requests(), create);
        // Exactly one user for the number: verification registered it once and stored no duplicate
        // row.
        assertEquals(1, server.store().find("users", "MobileNumber", MOBILE).size());
    }

    @Test
    public void newNumberWithAbhaAddressesPicksOneAfterOtp() throws Exception {
        // Two ABHA addresses exist for the number but no user row, so verification leads to the
        // picker and its list must show both.
        for (String name : new String[]{"asha.rao@abdm", "asha.r@abdm"}) {
            JsonObject address = new JsonObject();
            address.addProperty("abhaAddress", name);
            address.addProperty("mobile", MOBILE);
            address.addProperty("firstName", "Asha");
            server.store().put("abha_address", address);
        }
        VerifyOtp otpScreen = Robolectric.buildActivity(VerifyOtp.class, login(MOBILE)).setup().get();
        ((EditText) otpScreen.findViewById(R.id.etOtp)).setText(awaitOtp(null));
        otpScreen.findViewById(R.id.btnVerifyOtp).performClick();
        Intent picker = awaitStartedLater(otpScreen, AbhaAddressListActivity.class);
        assertNotNull("ABHA address picker opened; server saw: " + server.requests(), picker);
        AbhaAddressListActivity list = Robolectric.buildActivity(AbhaAddressListActivity.class, picker).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.abhaListLayout).getVisibility());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_abha_address_list)).getAdapter().getItemCount());
    }

    @Test
    public void accountWithoutAbhaAddressLogsInWithAbhaOtp() throws Exception {
        // This user row has no PHRID, unlike the home test's, while six ABHA addresses exist for
        // the number.
        JsonObject user = new JsonObject();
        user.addProperty("UserId", "u-1");
        user.addProperty("MobileNumber", MOBILE);
        server.store().put("users", user);
        for (int i = 0; i < 6; i++) {
            JsonObject address = new JsonObject();
            address.addProperty("abhaAddress", "asha.rao" + i + "@abdm");
            address.addProperty("mobile", MOBILE);
            address.addProperty("firstName", "Asha");
            address.addProperty("lastName", "Rao");
            server.store().put("abha_address", address);
        }
        Intent otpIntent = login(MOBILE);
        // getIntExtra falls back to 0, so an intent without errorCode fails this check.
        assertEquals(102, otpIntent.getIntExtra("errorCode", 0));
        VerifyOtp otpScreen = Robolectric.buildActivity(VerifyOtp.class, otpIntent).setup().get();
        ((EditText) otpScreen.findViewById(R.id.etOtp)).setText(awaitOtp(MOBILE));
        otpScreen.findViewById(R.id.btnVerifyOtp).performClick();
        assertNotNull("home opened; server saw: " + server.requests(), awaitStartedLater(otpScreen, AppNavigationActivity.class));
        // The number has six ABHA addresses (the limit), so the OTP was the ABHA login one.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/v3/phr/login/mobile/verifyOTP")));
    }

    @Test
    public void termsPrivacyAndWhatsAppOptIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvTC).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(TermsAndCondition.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getBooleanExtra("isHideButton", false));
        TermsAndCondition page = Robolectric.buildActivity(TermsAndCondition.class, terms).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        page.getAssets().open(url.replace("file:///android_asset/", "")).close(); // the page it loads is shipped
        login.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) login.findViewById(R.id.whatsAppOptInCheckBox)).setChecked(true);
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(MOBILE);
        // The checkbox is ticked before the number is typed because ten digits start the OTP
        // screen at once, and the opt-in must already be set to reach the isWhatsAppOptIn extra.
        Intent otp = awaitStarted(login, VerifyOtp.class);
        assertTrue(otp.getBooleanExtra("isWhatsAppOptIn", false));
    }

    @Test
    public void onboardingSkipOpensLogin() {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        onboarding.findViewById(R.id.onboarding_btn_skip).performClick();
        assertEquals(Login.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortOrEmptyNumberShowsMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The first tap has an empty field and the second follows five digits, so the empty
        // message is checked first, then the too-short one.
        login.findViewById(R.id.btnLoginCreateAccount).performClick();
        assertEquals(login.getString(R.string.Please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText("98765");
        login.findViewById(R.id.btnLoginCreateAccount).performClick();
        assertEquals(login.getString(R.string.Please_enter_valid_10_digit_mobile_number), ShadowToast.getTextOfLatestToast());
        // An empty outbox shows that neither refused number caused an OTP to be sent.
        assertEquals(0, server.outbox().size());
    }

    @Test
    public void wrongOtpIsRefusedAndResendSendsNewOne() throws Exception {
        VerifyOtp otpScreen = Robolectric.buildActivity(VerifyOtp.class, login(MOBILE)).setup().get();
        String first = awaitOtp(null);
        ((EditText) otpScreen.findViewById(R.id.etOtp)).setText(first.equals("000000") ? "111111" : "000000");
        // The typed code is built to differ from the real one: "111111" when the sent OTP is
        // "000000", otherwise "000000".
        otpScreen.findViewById(R.id.btnVerifyOtp).performClick();
        // Up to 100 rounds of idling and 50 ms sleeps, about five seconds, before the assertion
        // reports a missing toast.
        for (int i = 0; i < 100 && !"Invalid OTP".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        otpScreen.findViewById(R.id.tvResendOtp).performClick();
        // The outbox already holds the first OTP, so a size of 2 means the resend sent a second,
        // which awaitOtp(null) then returns.
        for (int i = 0; i < 100 && server.outbox().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, server.outbox().size());
        ((EditText) otpScreen.findViewById(R.id.etOtp)).setText(awaitOtp(null));
        otpScreen.findViewById(R.id.btnVerifyOtp).performClick();
        // No user was seeded, so the correct resent code leads to ABHA creation as for any new
        // number.
        assertNotNull(awaitStartedLater(otpScreen, CreateAbhaActivity.class));
    }

    /** From the launcher (first run: onboarding, Skip) types the number on Login (ten digits send it at once);
     *  returns the intent of the OTP screen it opens. */
    private Intent login(String mobile) throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash's next started intent is read only after the main looper has run what Splash
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        onboarding.findViewById(R.id.onboarding_btn_skip).performClick();
        Login login = Robolectric.buildActivity(Login.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        // Idling again lets Login finish its startup work before the number is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(mobile);
        return awaitStarted(login, VerifyOtp.class);
    }

    /** As awaitStarted, letting the main looper's clock run on so that delayed posts run too. */
    public static Intent awaitStartedLater(android.app.Activity from, Class<?> screen) throws InterruptedException {
        return awaitStarted(from, screen, 200);
    }

    /** The OTP last sent to that number (null: the last one sent, e.g. an ABHA OTP kept under its transaction),
     *  once the screen has had the answer (which clears the OTP box). */
    private String awaitOtp(String to) throws InterruptedException {
        // Waits up to about five seconds (100 rounds of idle plus 50 ms) for any outbox entry when
        // to is null, or for an OTP under that number otherwise.
        for (int i = 0; i < 100 && (to == null ? server.outbox().isEmpty() : server.lastOtp(to) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Ten more rounds, about half a second, let the screen handle the send answer before the
        // caller types, so the typed code is not wiped afterwards.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // With to null the newest outbox entry's "otp" field is returned; if the outbox is still
        // empty, size() - 1 is -1 and get throws, failing the test.
        return to == null ? server.outbox().get(server.outbox().size() - 1).get("otp").getAsString() : server.lastOtp(to);
    }
}
