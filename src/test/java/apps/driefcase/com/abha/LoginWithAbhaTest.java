/*
 * Drives login with an ABHA number through LoginWithAbha against accounts seeded in the test
 * server. openAndAskOtp reaches the login screen from the Aadhaar screen's link, types the digits,
 * clears the resend guard and asks for the OTP; each test then branches on the seeded account. An
 * active account leads to VerificationCodeSent's six single-digit boxes and then the address
 * screen, where missing profile details must be typed or picked before suggestions and creation. A
 * deactivated account is offered re-activation through an alert and a VerifyOtp step. Success is
 * judged by the records that appear in the server's store.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.CreateAbhaActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.LoginWithAbha;
import apps.driefcase.com.activity.VerificationCodeSent;
import apps.driefcase.com.activity.VerifyOtp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with a 14-digit ABHA number: OTP to the number's mobile; a deactivated number is offered re-activation. */
public class LoginWithAbhaTest extends AbhaTestBase {

    /**
     * Returns the login screen right after the Get OTP press, without waiting, so each caller
     * awaits the screen its account status leads to.
     */
    private LoginWithAbha openAndAskOtp(String digits) {
        CreateAbhaNumberUsingAadhaar aadhaar = Robolectric.buildActivity(CreateAbhaNumberUsingAadhaar.class).setup().get();
        aadhaar.findViewById(R.id.proceed_with_abha_number).performClick();
        Intent next = shadowOf(aadhaar).getNextStartedActivity();
        LoginWithAbha login = Robolectric.buildActivity(LoginWithAbha.class, next).setup().get();
        ((EditText) login.findViewById(R.id.etAbhaNumber)).setText(digits);
        // 31 s of looper time passes the 30-second resend guard before the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        login.findViewById(R.id.btnGetOtp).performClick();
        return login;
    }

    @Test
    public void abhaNumberOtpOpensCodeScreen() throws Exception {
        server.store().put("abha_account", JsonParser.parseString("{ABHANumber:'91-1111-2222-3333', name:'Asha Rao',"
                + " firstName:'Asha', lastName:'Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'04', dayOfBirth:'12',"
                + " pinCode:'560001', mobile:'9876543210', status:'ACTIVE'}").getAsJsonObject());
        LoginWithAbha login = openAndAskOtp("91111122223333");
        // healthIdNumber arrives grouped 2-4-4-4, even though the digits were typed plain.
        Intent code = awaitStarted(login, VerificationCodeSent.class);
        assertNotNull("code screen; server saw " + server.requests(), code);
        assertEquals("91-1111-2222-3333", code.getStringExtra("healthIdNumber"));

        VerificationCodeSent verify = Robolectric.buildActivity(VerificationCodeSent.class, code).setup().get();
        // Read back by the transactionId extra. The loop below assumes a six-digit code, one digit
        // per box.
        String otp = server.lastOtp(code.getStringExtra("transactionId"));
        int[] boxes = {R.id.verify_char_one, R.id.verify_char_two, R.id.verify_char_three, R.id.verify_char_four,
                R.id.verify_char_five, R.id.verify_char_six};
        // Each box gets otp.substring(i, i + 1); for example, a code 482913 puts 4 in box one and
        // 3 in box six.
        for (int i = 0; i < 6; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        // The sixth digit sends the code; a new user is registered and goes on to make an ABHA address.
        Intent next = started(verify, CreateAbhaActivity.class);
        assertNotNull("address screen; server saw " + server.requests(), next);
        // Exactly one user row for the account's mobile shows that the code check registered the
        // new user.
        assertEquals(1, server.store().find("users", "MobileNumber", "9876543210").size());

        // The number's profile has no address, state or district: the address screen asks for them first.
        CreateAbhaActivity create = Robolectric.buildActivity(CreateAbhaActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, create.findViewById(R.id.provideDetailsLayout).getVisibility());
        // Pressing create with the address empty must toast the address prompt instead of going
        // on.
        create.findViewById(R.id.btnCreateAbhaHealthId).performClick();
        assertEquals(create.getString(R.string.Please_Enter_Address), ShadowToast.getTextOfLatestToast());
    }

    /** The address the number's profile lacks, typed on the address screen, goes with the new ABHA address. */
    @Test
    public void typedAddressIsSentWithTheNewAbhaAddress() throws Exception {
        server.store().put("abha_account", JsonParser.parseString("{ABHANumber:'91-1111-2222-3333', name:'Asha Rao',"
                + " firstName:'Asha', lastName:'Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'04', dayOfBirth:'12',"
                + " pinCode:'560001', mobile:'9876543210', status:'ACTIVE'}").getAsJsonObject());
        // Unlike the first test, a pin-code row lets the pin lookup return state and district
        // codes.
        server.store().put("pinCodes", JsonParser.parseString("{PinCode:'560001', stateCode:'29', distrctCode:'572'}").getAsJsonObject());
        LoginWithAbha login = openAndAskOtp("91111122223333");
        Intent code = awaitStarted(login, VerificationCodeSent.class);
        assertNotNull("code screen; server saw " + server.requests(), code);
        VerificationCodeSent verify = Robolectric.buildActivity(VerificationCodeSent.class, code).setup().get();
        String otp = server.lastOtp(code.getStringExtra("transactionId"));
        int[] boxes = {R.id.verify_char_one, R.id.verify_char_two, R.id.verify_char_three, R.id.verify_char_four,
                R.id.verify_char_five, R.id.verify_char_six};
        for (int i = 0; i < 6; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        Intent next = started(verify, CreateAbhaActivity.class);
        assertNotNull("address screen; server saw " + server.requests(), next);

        CreateAbhaActivity create = Robolectric.buildActivity(CreateAbhaActivity.class, next).setup().get();
        // Waits for the pin lookup request so state and district are filled before create is
        // pressed; requests() is matched as text.
        assertTrue("pin lookup; server saw " + server.requests(), until(() -> server.requests().toString().contains("/GetPincodeDetails")));
        ((EditText) create.findViewById(R.id.etAddressUserInput)).setText("MG Road");
        create.findViewById(R.id.btnCreateAbhaHealthId).performClick();
        // The details form hides once the typed address is accepted; the failure message shows any
        // toast that blocked it.
        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), View.GONE, create.findViewById(R.id.provideDetailsLayout).getVisibility());
        TextView first = create.findViewById(R.id.tv_suggestions_value1);
        assertTrue("suggestions; server saw " + server.requests(), until(() -> first.getText().length() > 0));
        String chosen = first.getText().toString();
        first.performClick();
        assertTrue(until(() -> create.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE));
        create.findViewById(R.id.btnProceed).performClick();
        // Creation is polled in the store by the chosen name plus @abdm.
        assertTrue("server saw " + server.requests(), until(() -> !server.store().find("abha_address", "abhaAddress", chosen + "@abdm").isEmpty()));
        // The stored address is the one typed on the screen, since the profile has none.
        assertEquals("MG Road", server.store().find("abha_address", "abhaAddress", chosen + "@abdm").get(0).get("address").getAsString());
    }

    /** A profile without a date of birth: the details form offers the date picker, and the picked date goes with the new ABHA address. */
    @Test
    public void dateOfBirthMissingFromTheProfileIsPicked() throws Exception {
        String userId = signIn("9876543210");
        // The profile has no year, month or day of birth, so the form must get the date from the
        // picker.
        server.store().put("abha_account", JsonParser.parseString("{ABHANumber:'91-1111-2222-3333', name:'Asha Rao',"
                + " firstName:'Asha', lastName:'Rao', gender:'F', mobile:'9876543210', status:'ACTIVE'}").getAsJsonObject());
        // The seeded transaction id matches the sessionId extra and carries the same ABHA number.
        server.store().put("abha_txn", JsonParser.parseString("{txnId:'txn-1', ABHANumber:'91-1111-2222-3333'}").getAsJsonObject());
        // As the member list opens it after an ABHA-number login (FamilyMemberListActivity); the date is empty.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateAbhaActivity.class)
                .putExtra("firstName", "Asha").putExtra("middleName", "").putExtra("lastName", "Rao").putExtra("yearOfBirth", "")
                .putExtra("healthIdNumber", "91-1111-2222-3333").putExtra("pinCode", "560001").putExtra("gender", "F")
                .putExtra("dateOfBirth", "").putExtra("isLinkAbhaToAbhaNumber", true).putExtra("memberId", userId)
                .putExtra("otpToken", "").putExtra("sessionId", "txn-1").putExtra("isAbhaNumberLogin", true)
                .putExtra("stateCode", "29").putExtra("districtCode", "572").putExtra("address", "MG Road")
                .putExtra("stateName", "Karnataka").putExtra("districtName", "Bengaluru").putExtra("mobileNumber", "9876543210");
        CreateAbhaActivity create = Robolectric.buildActivity(CreateAbhaActivity.class, start).setup().get();
        // The empty dateOfBirth extra keeps the details form open.
        assertEquals(View.VISIBLE, create.findViewById(R.id.provideDetailsLayout).getVisibility());
        // Tapping the date field must open a DatePickerDialog as the latest dialog.
        create.findViewById(R.id.tv_dob_value_user_input).performClick();
        assertTrue("date picker", ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 3 is April; the stored record must then read year
        // 1990, month 04 and day 12, as the final check joins them.
        picker.updateDate(1990, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted by the picker's OK button before create is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.btnCreateAbhaHealthId).performClick();
        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), View.GONE, create.findViewById(R.id.provideDetailsLayout).getVisibility());

        TextView first = create.findViewById(R.id.tv_suggestions_value1);
        assertTrue("suggestions; server saw " + server.requests(), until(() -> first.getText().length() > 0));
        String chosen = first.getText().toString();
        first.performClick();
        assertTrue(until(() -> create.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE));
        // Clears the 30-second resend guard before Proceed.
        pastResendWait();
        create.findViewById(R.id.btnProceed).performClick();
        assertTrue("server saw " + server.requests(), until(() -> !server.store().find("abha_address", "abhaAddress", chosen + "@abdm").isEmpty()));
        JsonObject made = server.store().find("abha_address", "abhaAddress", chosen + "@abdm").get(0);
        assertEquals("1990-04-12", made.get("yearOfBirth").getAsString() + "-" + made.get("monthOfBirth").getAsString()
                + "-" + made.get("dayOfBirth").getAsString());
    }

    @Test
    public void deactivatedNumberIsReactivatedByOtp() throws Exception {
        // A deactivated account with only a name and a mobile; login must offer re-activation
        // instead of the code screen.
        server.store().put("abha_account", JsonParser.parseString("{ABHANumber:'91-1111-2222-3333', name:'Asha Rao',"
                + " mobile:'9876543210', status:'DEACTIVATED'}").getAsJsonObject());
        LoginWithAbha login = openAndAskOtp("91111122223333");
        // String.valueOf turns a null message into the text "null", so the contains check cannot
        // throw before the alert is filled.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("re-activate")));
        // Accepting the alert starts re-activation, which goes to VerifyOtp rather than
        // VerificationCodeSent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent otpScreen = started(login, VerifyOtp.class);
        assertNotNull("OTP screen; server saw " + server.requests(), otpScreen);

        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        ((EditText) verify.findViewById(R.id.etOtp)).setText(server.lastOtp(otpScreen.getStringExtra("transactionId")));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        // Re-activation is done once the stored account's status reads ACTIVE.
        assertTrue("server saw " + server.requests(), until(() ->
                "ACTIVE".equals(server.store().find("abha_account", "ABHANumber", "91-1111-2222-3333").get(0).get("status").getAsString())));
    }
}
