/*
 * Covers two ABHA flows against records seeded in the test server. One links an ABHA number to an
 * existing address by an OTP to the number's mobile; the other finds a forgotten address by mobile
 * OTP plus name, birth date and gender. seedAddressAndNumber puts in the address, account and
 * token these flows share, all on one mobile. The KYC tests start KycAbhaNumberActivity with the
 * extras the home prompt uses, clear the resend guard, and read the OTP back from the server by
 * the started screen's transaction extra.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.ForgotAbhaAddressActivity;
import apps.driefcase.com.activity.KycAbhaNumberActivity;
import apps.driefcase.com.activity.VerifyOtp;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** KYC of an ABHA address by linking an ABHA number (mobile OTP), and recovery of a forgotten ABHA address. */
public class KycAndRecoveryTest extends AbhaTestBase {

    /**
     * Seeds an address with an empty ABHANumber, an ACTIVE account holding the number, and a token
     * whose value matches the x_token_kyc extra the KYC tests pass. The address and the account
     * share one mobile.
     */
    private void seedAddressAndNumber() {
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'asha.rao@abdm', mobile:'9876543210',"
                + " firstName:'Asha', lastName:'Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'04', dayOfBirth:'12',"
                + " pincode:'560001', address:'MG Road', ABHANumber:''}").getAsJsonObject());
        server.store().put("abha_account", JsonParser.parseString("{ABHANumber:'91-1111-2222-3333', name:'Asha Rao',"
                + " firstName:'Asha', lastName:'Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'04', dayOfBirth:'12',"
                + " pinCode:'560001', mobile:'9876543210', status:'ACTIVE'}").getAsJsonObject());
        server.store().put("abha_token", JsonParser.parseString("{token:'tok-asha', refreshToken:'ref-asha',"
                + " abhaAddress:'asha.rao@abdm', ABHANumber:''}").getAsJsonObject());
    }

    @Test
    public void abhaNumberIsLinkedByMobileOtp() throws Exception {
        signIn("9876543210");
        seedAddressAndNumber();
        // As the home screen's KYC prompt opens it (DashboardFragment).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KycAbhaNumberActivity.class)
                .putExtra("abhaAddress", "asha.rao@abdm").putExtra("isKycVerification", true)
                .putExtra("userIdKyc", DriefCaseApplication.getTrackingId()).putExtra("x_token_kyc", "tok-asha");
        KycAbhaNumberActivity kyc = Robolectric.buildActivity(KycAbhaNumberActivity.class, start).setup().get();
        ((EditText) kyc.findViewById(R.id.etAbhaNumber)).setText("91111122223333");
        // The linked-mobile option is chosen before asking for the OTP, so the code goes to the
        // number's mobile.
        kyc.findViewById(R.id.abhaLinkedMobileLayout).performClick();
        pastResendWait();
        kyc.findViewById(R.id.btnGetOtp).performClick();
        Intent otpScreen = started(kyc, VerifyOtp.class);
        assertNotNull("OTP screen; server saw " + server.requests(), otpScreen);

        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        ((EditText) verify.findViewById(R.id.etOtp)).setText(server.lastOtp(otpScreen.getStringExtra("transactionIdForKyc")));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        // Linking succeeds once the seeded address's empty ABHANumber becomes the hyphenated form
        // of the 14 digits typed.
        assertTrue("server saw " + server.requests(), until(() -> "91-1111-2222-3333".equals(
                server.store().find("abha_address", "abhaAddress", "asha.rao@abdm").get(0).get("ABHANumber").getAsString())));
    }

    /** A number typed after a stray leading space: the 14 digits still ask for the OTP. */
    @Test
    public void numberTypedAfterASpaceAsksForTheOtp() throws Exception {
        signIn("9876543210");
        seedAddressAndNumber();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KycAbhaNumberActivity.class)
                .putExtra("abhaAddress", "asha.rao@abdm").putExtra("isKycVerification", true)
                .putExtra("userIdKyc", DriefCaseApplication.getTrackingId()).putExtra("x_token_kyc", "tok-asha");
        KycAbhaNumberActivity kyc = Robolectric.buildActivity(KycAbhaNumberActivity.class, start).setup().get();
        kyc.findViewById(R.id.abhaLinkedMobileLayout).performClick();
        pastResendWait();
        EditText number = kyc.findViewById(R.id.etAbhaNumber);
        // Appended one character at a time, so the field's listeners see each keystroke. No Get
        // OTP press follows; the OTP screen must open from typing alone.
        for (char typed : " 91111122223333".toCharArray()) {
            number.append(String.valueOf(typed));
        }
        Intent otpScreen = started(kyc, VerifyOtp.class);
        assertNotNull("OTP screen; server saw " + server.requests(), otpScreen);
        // The leading space is dropped, and the 14 digits reach the OTP screen grouped 2-4-4-4.
        assertEquals("91-1111-2222-3333", otpScreen.getStringExtra("abhaNumber"));
    }

    @Test
    public void forgottenAddressIsFoundByMobileOtpAndDetails() throws Exception {
        // Unlike the KYC tests, no signIn precedes recovery; only the seeded records are used.
        seedAddressAndNumber();
        ForgotAbhaAddressActivity forgot = Robolectric.buildActivity(ForgotAbhaAddressActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etMobileNumber)).setText("9876543210");
        forgot.findViewById(R.id.btnGetOtp).performClick();
        // The detail form becoming visible is the sign that the OTP request was answered.
        assertTrue("server saw " + server.requests(), until(() -> forgot.findViewById(R.id.layoutEnterDetail).getVisibility() == View.VISIBLE));
        // The recovery transaction is found by its kind field, since no extra carries its id here.
        String txnId = server.store().find("abha_txn", "kind", "forgotaddress").get(0).get("txnId").getAsString();
        ((EditText) forgot.findViewById(R.id.edtOtp)).setText(server.lastOtp(txnId));
        ((EditText) forgot.findViewById(R.id.edtFirstName)).setText("Asha");
        ((EditText) forgot.findViewById(R.id.edtLastName)).setText("Rao");
        ((EditText) forgot.findViewById(R.id.edtDob)).setText("12-Apr-1990");
        ((Spinner) forgot.findViewById(R.id.spinnerGender)).setSelection(1);
        // The entered name and birth date match the seeded address; the gender is spinner position
        // 1.
        forgot.findViewById(R.id.btnSubmit).performClick();
        // The result dialog is awaited until it holds a txtHealthId view, which shows the
        // recovered address.
        assertTrue("server saw " + server.requests(), until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtHealthId) != null));
        assertEquals("asha.rao@abdm", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHealthId)).getText().toString());
    }

    /**
     * 91999988887777 is in none of the seeded records, so the server's message must land in the
     * number's error field; no linked-mobile option is chosen first.
     */
    @Test
    public void unknownAbhaNumberShowsTheServerMessage() throws Exception {
        signIn("9876543210");
        seedAddressAndNumber();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KycAbhaNumberActivity.class)
                .putExtra("abhaAddress", "asha.rao@abdm").putExtra("isKycVerification", true)
                .putExtra("userIdKyc", DriefCaseApplication.getTrackingId()).putExtra("x_token_kyc", "tok-asha");
        KycAbhaNumberActivity kyc = Robolectric.buildActivity(KycAbhaNumberActivity.class, start).setup().get();
        ((EditText) kyc.findViewById(R.id.etAbhaNumber)).setText("91999988887777");
        pastResendWait();
        kyc.findViewById(R.id.btnGetOtp).performClick();
        TextView error = kyc.findViewById(R.id.errorAbhaNumber);
        assertTrue("server saw " + server.requests(), until(() -> "ABHA number not found".equals(error.getText().toString())));
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
