/*
 * Drives two sign-up paths against the fake server. The ABHA-address form takes a birth date from
 * its date picker and either registers the user and opens home or, for a minor, shows an alert and
 * sends nothing to /register/user. The terms screen gets the user's details as extras, registers
 * once the agree box is ticked and shows a success dialog. It then opens email verification, where
 * the code from the server is typed into six boxes. Offline Next, resending, editing the email and
 * a wrong code are covered too.
 */
package apps.driefcase.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.HealthLockerRegisterActivity;
import apps.driefcase.com.activity.TermsAndCondition;
import apps.driefcase.com.activity.Verification;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up: the ABHA-address form registers the user; the terms screen registers, then the email code verifies. */
public class SignUpTest extends AppTest {

    @Test
    public void abhaAddressFormRegistersAndOpensHome() throws Exception {
        // The number is set on the application before the screen is built; the registered user is
        // later looked up by it.
        DriefCaseApplication.setMobileNumber("9876543210");
        Intent form = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HealthLockerRegisterActivity.class)
                .putExtra("healthId", "asha@abdm").putExtra("firstName", "Asha").putExtra("lastName", "Rao").putExtra("gender", "F");
        HealthLockerRegisterActivity screen = Robolectric.buildActivity(HealthLockerRegisterActivity.class, form).setup().get();
        screen.findViewById(R.id.tvDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 0 here is January.
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's result reach the screen before Submit is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnSubmit).performClick();
        assertNotNull("home opened; server saw: " + server.requests(), LoginTest.awaitStartedLater(screen, AppNavigationActivity.class));
        JsonObject user = server.store().find("users", "MobileNumber", "9876543210").get(0);
        // PHRID holds the healthId extra, so the form's ABHA address went into the registration.
        assertEquals("asha@abdm", user.get("PHRID").getAsString());
    }

    @Test
    public void minorIsRefused() throws Exception {
        DriefCaseApplication.setMobileNumber("9876543210");
        Intent form = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HealthLockerRegisterActivity.class)
                .putExtra("healthId", "ravi@abdm").putExtra("firstName", "Ravi").putExtra("gender", "M");
        HealthLockerRegisterActivity screen = Robolectric.buildActivity(HealthLockerRegisterActivity.class, form).setup().get();
        screen.findViewById(R.id.tvDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birth year of 2015 makes the user under 18, the case the form must refuse.
        picker.updateDate(2015, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.User_must_be_18_years_or_above),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Counting /register/user requests shows the refusal happens before any registration call.
        assertEquals(0, server.requests().stream().filter(r -> r.path().equals("/register/user")).count());
    }

    @Test
    public void termsAcceptedRegistersAndEmailCodeOpensHome() throws Exception {
        Intent terms = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TermsAndCondition.class)
                .putExtra("FNAME", "Asha").putExtra("LNAME", "Rao").putExtra("EMAIL", "asha@example.org")
                .putExtra("MOBILENO", "9876543210").putExtra("DOB", "15-Jan-1990").putExtra("PINCODE", "560001");
        TermsAndCondition screen = Robolectric.buildActivity(TermsAndCondition.class, terms).setup().get();
        screen.findViewById(R.id.chkagree).performClick();
        screen.findViewById(R.id.next).performClick();
        AlertDialog success = null;
        // Polls for about five seconds; a null dialog after that means registration never reported
        // success.
        for (int i = 0; i < 100 && (success = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("success shown; server saw: " + server.requests(), success);
        // The success dialog's positive button leads on to the email verification screen.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = LoginTest.awaitStartedLater(screen, Verification.class);
        assertNotNull(next);

        Verification verification = Robolectric.buildActivity(Verification.class, next).setup().get();
        // The code is read by email address because it is sent to the EMAIL extra.
        typeCode(verification, server.lastOtp("asha@example.org"));
        verification.findViewById(R.id.btnsubmit).performClick();
        assertNotNull("home opened; server saw: " + server.requests(), LoginTest.awaitStartedLater(verification, AppNavigationActivity.class));
        assertEquals(true, server.store().find("users", "Email", "asha@example.org").get(0).get("IsVerified").getAsBoolean());
    }

    @Test
    public void termsOfflineNextCanBeTappedAgain() throws Exception {
        Intent terms = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TermsAndCondition.class)
                .putExtra("FNAME", "Asha").putExtra("LNAME", "Rao").putExtra("EMAIL", "asha@example.org")
                .putExtra("MOBILENO", "9876543210").putExtra("DOB", "15-Jan-1990").putExtra("PINCODE", "560001");
        TermsAndCondition screen = Robolectric.buildActivity(TermsAndCondition.class, terms).setup().get();
        // The current network info is kept so it can be restored after the offline tap.
        ConnectivityManager network = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, ConnectivityManager reports the device offline.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.chkagree).performClick();
        screen.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the offline tap the loader must be dismissed and Next re-enabled, or the user
        // could not retry.
        assertFalse("the loader is gone", ShadowDialog.getLatestDialog().isShowing());
        assertTrue("Next can be tapped again", screen.findViewById(R.id.next).isEnabled());

        shadowOf(network).setActiveNetworkInfo(online);
        screen.findViewById(R.id.next).performClick();
        AlertDialog success = null;
        for (int i = 0; i < 100 && (success = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("success shown; server saw: " + server.requests(), success);
        // Exactly one stored user for the email shows the offline tap registered nothing and the
        // retry registered once.
        assertEquals(1, server.store().find("users", "Email", "asha@example.org").size());
    }

    @Test
    public void resendAndEditedEmailGetNewCodesWrongCodeRefused() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", "u-7");
        user.addProperty("Email", "asha@example.org");
        user.addProperty("IsVerified", false);
        // IsVerified starts false so the final check shows verification changed it.
        server.store().put("users", user);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Verification.class)
                .putExtra("UserId", "u-7").putExtra("EmailId", "asha@example.org");
        Verification screen = Robolectric.buildActivity(Verification.class, open).setup().get();
        // Resend is tapped before any code is typed; the wait ends once the server holds a code
        // for the original address.
        screen.findViewById(R.id.text_resend).performClick();
        for (int i = 0; i < 100 && server.lastOtp("asha@example.org") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("code resent; server saw: " + server.requests(), server.lastOtp("asha@example.org"));

        // Editing the email opens a dialog; submitting the new address must send a code to it.
        screen.findViewById(R.id.tvEditEmailId).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etEmailID)).setText("asha.rao@example.org");
        edit.findViewById(R.id.tvSubmit).performClick();
        for (int i = 0; i < 100 && server.lastOtp("asha.rao@example.org") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the code appears lets the screen handle the answer before the boxes
        // are filled.
        shadowOf(Looper.getMainLooper()).idle();
        String code = server.lastOtp("asha.rao@example.org");
        // The wrong code differs from the real one: "111111" if the sent code is "000000",
        // otherwise "000000".
        typeCode(screen, code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btnsubmit).performClick();
        for (int i = 0; i < 100 && !screen.getString(R.string.Invalid_user).equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("a wrong code is refused", screen.getString(R.string.Invalid_user), ShadowToast.getTextOfLatestToast());
        typeCode(screen, code);
        screen.findViewById(R.id.btnsubmit).performClick();
        assertNotNull("home opened; server saw: " + server.requests(), LoginTest.awaitStartedLater(screen, AppNavigationActivity.class));
        // The user is found under the new address, so the edit changed the stored Email as well as
        // where the code went.
        assertEquals(true, server.store().find("users", "Email", "asha.rao@example.org").get(0).get("IsVerified").getAsBoolean());
    }

    /**
     * Puts one character of the code into each of the six boxes in order; a code shorter than six
     * characters makes substring throw.
     */
    private static void typeCode(Verification screen, String code) {
        int[] boxes = {R.id.verify_char_one, R.id.verify_char_two, R.id.verify_char_three,
                R.id.verify_char_four, R.id.verify_char_five, R.id.verify_char_six};
        for (int i = 0; i < 6; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }
}
