/*
 * Checks the two pickers reached after an OTP: the ABHA addresses found for a signed-in user's
 * mobile, and the ABHA numbers found through the forgot-number flow from the ABHA login. Each test
 * seeds the server store, then walks the screens by building each next activity from the intent
 * the previous one started. The OTP is read back from the server by its transaction id. Each test
 * ends by checking that the picked entry reached the server or the next screen.
 */
package apps.driefcase.com.abha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AbhaAddressListActivity;
import apps.driefcase.com.activity.AbhaNumberListActivity;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.ForgotAbhaNumberActivity;
import apps.driefcase.com.activity.LoginWithAbha;
import apps.driefcase.com.activity.VerificationCodeSent;
import apps.driefcase.com.activity.VerifyOtp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

/** After the OTP the user picks one of the ABHA addresses (or numbers) found for the mobile. */
public class AbhaPickerTest extends AbhaTestBase {

    @Test
    public void foundAddressIsListedAndPicked() throws Exception {
        String userId = signIn("9876543210");
        // The record carries the full profile (gender, birth date parts, pin code, address) for
        // the details panel shown after picking. The pin code is what the wait below matches.
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'asha.rao@abdm', mobile:'9876543210',"
                + " firstName:'Asha', lastName:'Rao', gender:'F', yearOfBirth:'1990', monthOfBirth:'04', dayOfBirth:'12',"
                + " pincode:'560001', address:'MG Road'}").getAsJsonObject());
        // mobileOtpScreen gives the VerifyOtp intent for the user's mobile; its transactionId
        // extra keys the OTP on the server.
        Intent otpScreen = mobileOtpScreen(userId);

        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        ((EditText) verify.findViewById(R.id.etOtp)).setText(server.lastOtp(otpScreen.getStringExtra("transactionId")));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        // awaitStarted can return null, which the assertion reports along with the requests the
        // server saw.
        Intent found = awaitStarted(verify, AbhaAddressListActivity.class);
        assertNotNull("found screen; server saw " + server.requests(), found);

        AbhaAddressListActivity list = Robolectric.buildActivity(AbhaAddressListActivity.class, found).setup().get();
        RecyclerView addresses = list.findViewById(R.id.rv_abha_address_list);
        // One seeded address means exactly one row.
        assertEquals(1, addresses.getAdapter().getItemCount());
        // The list needs measure and layout before getChildAt returns the row's view.
        addresses.measure(0, 0);
        addresses.layout(0, 0, 1000, 1000);
        RadioButton row = addresses.getChildAt(0).findViewById(R.id.rbAbhaAddress);
        assertEquals("asha.rao@abdm", row.getText().toString());
        row.performClick();
        // Advancing the main looper 31 seconds moves past the app's 30-second wait between
        // requests, so the continue click is not skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        list.findViewById(R.id.btnContinueAbhaLogin).performClick();
        // The chosen address's details show (its profile fills the panel after it opens); creating the account
        // links it to the user.
        assertTrue("details; server saw " + server.requests(),
                until(() -> list.findViewById(R.id.user_profile_details).getVisibility() == View.VISIBLE
                        && "560001".contentEquals(((TextView) list.findViewById(R.id.tv_pin_code_value)).getText())));
        // The same 31-second advance is needed before creating the account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        list.findViewById(R.id.btnCreateAccount).performClick();
        Intent home = awaitStarted(list, AppNavigationActivity.class);
        assertNotNull("home; server saw " + server.requests(), home);
        // Creating the account must write the picked address into the user's PHRID.
        assertEquals("asha.rao@abdm", server.store().find("users", "UserId", userId).get(0).get("PHRID").getAsString());
    }

    @Test
    public void forgottenNumbersAreListedAndOneLogsIn() throws Exception {
        // Two ACTIVE accounts on the same mobile give the list two rows.
        for (String number : new String[]{"91-1111-2222-3333", "91-4444-5555-6666"}) {
            server.store().put("abha_account", JsonParser.parseString("{ABHANumber:'" + number + "', name:'Asha Rao',"
                    + " mobile:'9876543210', status:'ACTIVE'}").getAsJsonObject());
        }
        LoginWithAbha login = Robolectric.buildActivity(LoginWithAbha.class).setup().get();
        // The forgot-number link starts ForgotAbhaNumberActivity, which is the next started
        // intent.
        login.findViewById(R.id.tvForgotAbhaNumber).performClick();
        Intent forgotScreen = shadowOf(login).getNextStartedActivity();
        ForgotAbhaNumberActivity forgot = Robolectric.buildActivity(ForgotAbhaNumberActivity.class, forgotScreen).setup().get();
        ((EditText) forgot.findViewById(R.id.etMobileNumber)).setText("9876543210");
        // No button is clicked: typing the mobile number alone must move the flow on to the OTP
        // screen.
        Intent otpScreen = awaitStarted(forgot, VerifyOtp.class);
        assertNotNull("OTP screen; server saw " + server.requests(), otpScreen);

        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class, otpScreen).setup().get();
        ((EditText) verify.findViewById(R.id.etOtp)).setText(server.lastOtp(otpScreen.getStringExtra("forgotAbhaTransactionId")));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        Intent found = awaitStarted(verify, AbhaNumberListActivity.class);
        assertNotNull("number list; server saw " + server.requests(), found);

        AbhaNumberListActivity list = Robolectric.buildActivity(AbhaNumberListActivity.class, found).setup().get();
        RecyclerView numbers = list.findViewById(R.id.rvAbhaNumberList);
        numbers.measure(0, 0);
        numbers.layout(0, 0, 1000, 1000);
        assertEquals(2, numbers.getAdapter().getItemCount());
        // The second number is picked, so the login screen must receive that one, not the first.
        numbers.getChildAt(1).findViewById(R.id.rbAbhaNumber).performClick();
        list.findViewById(R.id.btnLogin).performClick();
        Intent code = awaitStarted(list, VerificationCodeSent.class);
        assertNotNull("login OTP; server saw " + server.requests(), code);
        assertEquals("91-4444-5555-6666", code.getStringExtra("healthIdNumber"));
    }
}
