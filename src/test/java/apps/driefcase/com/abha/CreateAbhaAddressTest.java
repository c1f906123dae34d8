/*
 * Drives the mobile-number route to an ABHA address through the real screens against the test
 * server. The first test gets the OTP screen from mobileOtpScreen, types the OTP the server
 * recorded for that transaction, and checks that the found screen asks for details. The second
 * test skips the OTP screens: it seeds the transaction the OTP step leaves and opens the address
 * screen directly. Both tests poll the main looper, because the screens answer from background
 * calls and posted work.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import android.widget.EditText;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.CreateAbhaActivity;
import apps.driefcase.com.activity.VerifyOtp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Creating an ABHA address for a member: mobile number, mobile OTP, then the address screen. */
public class CreateAbhaAddressTest extends AbhaTestBase {

    @Test
    public void mobileOtpLeadsToMemberDetails() throws Exception {
        // The returned id goes into the memberId extra that mobileOtpScreen passes to the mobile
        // step.
        String userId = signIn("9876543210");
        Intent otpScreen = mobileOtpScreen(userId);

        // The OTP is read back from the server by the transactionId extra the OTP screen was
        // started with, so the test never fixes a code.
        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        ((EditText) verify.findViewById(R.id.etOtp)).setText(server.lastOtp(otpScreen.getStringExtra("transactionId")));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        Intent found = awaitStarted(verify, AbhaAddressListActivity.class);
        assertNotNull("found screen; server saw " + server.requests(), found);

        // No address yet for this number: the found screen asks for the member's details, filled from the extras.
        AbhaAddressListActivity list = Robolectric.buildActivity(AbhaAddressListActivity.class, found).setup().get();
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.provideDetailsLayout).getVisibility());
        assertEquals("Asha", ((EditText) list.findViewById(R.id.etFirstName)).getText().toString());
    }

    @Test
    public void suggestedAddressIsCreated() throws Exception {
        String userId = signIn("9876543210");
        server.sendOtp("unused"); // a mobile OTP transaction as the OTP screen leaves it
        // The seeded txnId matches the sessionId extra below, and its mobile is the one the
        // created address must carry at the end.
        com.google.gson.JsonObject txn = new com.google.gson.JsonObject();
        txn.addProperty("txnId", "txn-1");
        txn.addProperty("mobile", "9876543210");
        server.store().put("abha_txn", txn);
        // As the found screen opens it once the member's details are saved (AbhaAddressListActivity).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateAbhaActivity.class)
                .putExtra("firstName", "Asha").putExtra("lastName", "Rao").putExtra("gender", "Female")
                .putExtra("dateOfBirth", "1990-04-12").putExtra("pinCode", "560001").putExtra("districtCode", "572")
                .putExtra("stateCode", "29").putExtra("districtName", "Bengaluru").putExtra("stateName", "Karnataka")
                .putExtra("memberId", userId).putExtra("createAbhaAddressAfterLogin", true).putExtra("isKycVerification", false)
                .putExtra("otpToken", "").putExtra("healthIdNumber", "").putExtra("mobileNumber", "9876543210")
                .putExtra("address", "MG Road").putExtra("sessionId", "txn-1").putExtra("isLinkAbhaToAbhaNumber", false);
        CreateAbhaActivity create = Robolectric.buildActivity(CreateAbhaActivity.class, start).setup().get();
        TextView second = create.findViewById(R.id.tv_suggestions_value2);
        // Up to 100 rounds of running due main-looper tasks plus 50 ms of real sleep, about 5 s,
        // until the second suggestion appears. The sleep gives background replies time to arrive.
        for (int i = 0; i < 100 && second.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String chosen = second.getText().toString();
        // The second suggestion is expected to be the first and last name from the extras joined
        // by an underscore.
        assertEquals("asha_rao", chosen);
        second.performClick();
        // 31 s of looper time clears the 30-second resend guard before Proceed, as pastResendWait
        // does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        create.findViewById(R.id.btnProceed).performClick();
        // Same polling, until the store holds the chosen name with the @abdm suffix.
        for (int i = 0; i < 100 && server.store().find("abha_address", "abhaAddress", chosen + "@abdm").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // find returns a list; the first matching record's mobile must equal the one seeded in the
        // transaction.
        assertEquals("server saw " + server.requests(), "9876543210",
                server.store().find("abha_address", "abhaAddress", chosen + "@abdm").get(0).get("mobile").getAsString());
    }
}
