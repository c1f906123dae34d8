package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.VerifyOtp;

import java.time.Duration;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Creating an ABHA number with Aadhaar: Login, Aadhaar number and consent, Aadhaar OTP, the profile. */
public class CreateAbhaNumberTest extends AppTest {

    @Test
    public void aadhaarOtpCreatesAbhaNumberAndOpensProfile() throws Exception {
        server.store().put("aadhaar", JsonParser.parseString("{aadhaar:'123412341234', firstName:'Asha', lastName:'Rao',"
                + " name:'Asha Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'4', dayOfBirth:'12', pinCode:'560001',"
                + " address:'MG Road', mobile:'9876543210'}").getAsJsonObject());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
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
        String txnId = otpScreen.getStringExtra("createAbhaTransactionId");
        ((EditText) verify.findViewById(R.id.etOtp)).setText(server.lastOtp(txnId));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        Intent profile = awaitStarted(verify, AbhaAddressListActivity.class);
        assertNotNull("profile screen; server saw " + server.requests(), profile);
        assertEquals(1, server.store().find("abha_account", "aadhaar", "123412341234").size());
    }

    @Test
    public void shortAadhaarNumberShowsMessage() {
        CreateAbhaNumberUsingAadhaar aadhaar = Robolectric.buildActivity(CreateAbhaNumberUsingAadhaar.class).setup().get();
        ((CheckBox) aadhaar.findViewById(R.id.chkTermsCondition)).setChecked(true);
        ((EditText) aadhaar.findViewById(R.id.etAadhaarNumber)).setText("12341234");
        aadhaar.findViewById(R.id.btnGetOtp).performClick();
        assertEquals(aadhaar.getString(R.string.Please_enter_valid_12_digit_aadhaar_number),
                ((TextView) aadhaar.findViewById(R.id.errorAadhaarNumber)).getText().toString());
        assertEquals(0, server.requests().size());
    }

    @Test
    public void wrongAadhaarOtpIsRefused() throws Exception {
        server.store().put("aadhaar", JsonParser.parseString("{aadhaar:'123412341234', firstName:'Asha', mobile:'9876543210'}").getAsJsonObject());
        CreateAbhaNumberUsingAadhaar aadhaar = Robolectric.buildActivity(CreateAbhaNumberUsingAadhaar.class).setup().get();
        ((CheckBox) aadhaar.findViewById(R.id.chkTermsCondition)).setChecked(true);
        ((EditText) aadhaar.findViewById(R.id.etAadhaarNumber)).setText("123412341234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        aadhaar.findViewById(R.id.btnGetOtp).performClick();
        Intent otpScreen = awaitStarted(aadhaar, VerifyOtp.class);

        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        String otp = server.lastOtp(otpScreen.getStringExtra("createAbhaTransactionId"));
        ((EditText) verify.findViewById(R.id.etOtp)).setText(otp.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        for (int i = 0; i < 100 && !"Invalid OTP".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.findViewById(R.id.btnVerifyOtp).isEnabled());
        assertEquals(0, server.store().list("abha_account").size());
    }
}
