package apps.driefcase.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.VerifyOtp;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in with a mobile number sends /LoginUser and opens the OTP screen. */
public class LoginTest extends AppTest {

    @Test
    public void mobileNumberOpensOtpScreen() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText("9876543210");
        login.findViewById(R.id.btnLoginCreateAccount).performClick();
        Intent next = awaitStarted(login, VerifyOtp.class);
        assertNotNull("OTP screen opened; server saw: " + server.requests(), next);
        assertEquals(VerifyOtp.class.getName(), next.getComponent().getClassName());
    }
}
