package apps.driefcase.com.abha;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import java.util.function.BooleanSupplier;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.CreateAbhaAddressEnterMobNumActivity;
import apps.driefcase.com.activity.VerifyOtp;

/** The ABHA tests' waits: the screens post delayed work (1-2 s), so the clock moves on while waiting. */
public abstract class AbhaTestBase extends AppTest {

    /** Idles and moves the clock until the activity starts that screen; the Intent or null. */
    protected static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        return awaitStarted(from, screen, 500);
    }

    /** Opens the mobile step as the member's details screen does (MemberDetailsCallback), terms accepted, and
     *  submits it; the OTP screen it starts. */
    protected Intent mobileOtpScreen(String userId) throws InterruptedException {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateAbhaAddressEnterMobNumActivity.class)
                .putExtra("firstName", "Asha").putExtra("middleName", "").putExtra("lastName", "Rao")
                .putExtra("mobileNumber", "9876543210").putExtra("email", "asha@example.org")
                .putExtra("birthDate", "12-Apr-1990").putExtra("gender", "F").putExtra("memberId", userId);
        CreateAbhaAddressEnterMobNumActivity mobile = Robolectric.buildActivity(CreateAbhaAddressEnterMobNumActivity.class, start).setup().get();
        ((CheckBox) mobile.findViewById(R.id.chkTermsCondition)).setChecked(true);
        mobile.findViewById(R.id.btnSubmit).performClick();
        Intent otpScreen = awaitStarted(mobile, VerifyOtp.class);
        assertNotNull("OTP screen; server saw " + server.requests(), otpScreen);
        return otpScreen;
    }

    /** Idles and moves the clock until the condition holds (AppTest.until, 500 ms a round). */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        return until(condition, 500);
    }

    /** Lets the screens' 30-second resend guards pass (the clock starts near 0, a phone's counts from boot). */
    protected static void pastResendWait() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }
}
