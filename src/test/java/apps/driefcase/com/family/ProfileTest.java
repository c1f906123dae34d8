/*
 * Drives the profile wizard under Robolectric against the test server and checks the users record
 * it saves or leaves alone. Each test signs in, builds the wizard and waits for the stored first
 * name Asha to appear, since the form fills from the server. openFilled also sets a birth date, a
 * gender and pincode 560001, then waits for its city. This screen reports its refusals in alert
 * dialogs rather than toasts, except the unknown pincode, so most waits read the latest alert's
 * message. idle() runs the main looper once and sleeps 50 ms, and most loops poll it up to 100
 * times.
 */
package apps.driefcase.com.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.Create_Edit_Profile_Wizard_One;

import backend.StandInServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoaderManager;

/** The profile wizard: the pincode's city comes from the server, the edited profile (a changed email after its code) is saved on the account; its rules refuse the rest. */
public class ProfileTest extends AppTest {

    @Test
    public void pincodeFillsCityAndProfileIsSaved() throws Exception {
        String userId = signIn("9876543210");
        Create_Edit_Profile_Wizard_One screen = Robolectric.buildActivity(Create_Edit_Profile_Wizard_One.class).setup().get();
        EditText firstName = screen.findViewById(R.id.create_edite_profile_fname);
        // The wizard loads the user's details after it starts. Asha is the first name the server
        // holds, so its arrival marks the form as loaded.
        for (int i = 0; i < 100 && !"Asha".equals(firstName.getText().toString()); i++) {
            idle();
        }
        ((EditText) screen.findViewById(R.id.pick_up_drop_address_pin_code)).setText("560001");
        TextView city = screen.findViewById(R.id.city_town);
        // The city is looked up from the pincode through the server, so the wait ends once the
        // field holds any text.
        for (int i = 0; i < 100 && city.getText().length() == 0; i++) {
            idle();
        }
        assertEquals("Bengaluru", city.getText().toString());

        firstName.setText("Ashalata");
        screen.findViewById(R.id.ll_DOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, giving 15 January 1990.
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(2);
        idle();
        screen.findViewById(R.id.saveBtn).performClick();
        JsonObject user = null;
        // Each pass re-reads the first users record for this UserId. The loop ends on the new name
        // or after 100 passes.
        for (int i = 0; i < 100 && !"Ashalata".equals((user = server.store().find("users", "UserId", userId).get(0)).get("FirstName").getAsString()); i++) {
            idle();
        }
        // The failure message adds any alert the wizard raised, since its refusals appear there.
        assertEquals("server saw: " + server.requests() + " alert " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), "Ashalata", user.get("FirstName").getAsString());
    }

    @Test
    public void unknownPincodeShowsServerMessage() throws Exception {
        JsonObject user = server.store().find("users", "UserId", signIn("9876543210")).get(0);
        user.addProperty("PinCode", ""); // a profile without a pin code yet
        // update writes the record back under its own id, so the wizard opens with no pin code and
        // the typed one is the only one on the form.
        server.store().update("users", user.get("id").getAsString(), user);
        Create_Edit_Profile_Wizard_One screen = Robolectric.buildActivity(Create_Edit_Profile_Wizard_One.class).setup().get();
        ((EditText) screen.findViewById(R.id.pick_up_drop_address_pin_code)).setText("999999");
        // Any toast ends the wait. An unknown pincode must both show the server's message and
        // leave the city empty.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertEquals("Invalid pincode", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.city_town)).getText().toString());
    }

    @Test
    public void emptyFirstNameIsRefused() throws Exception {
        String userId = signIn("9876543210");
        Create_Edit_Profile_Wizard_One screen = Robolectric.buildActivity(Create_Edit_Profile_Wizard_One.class).setup().get();
        EditText firstName = screen.findViewById(R.id.create_edite_profile_fname);
        for (int i = 0; i < 100 && !"Asha".equals(firstName.getText().toString()); i++) {
            idle();
        }
        firstName.setText("");
        // Unlike the member screen, the wizard reports this in an alert dialog, which is checked
        // after one looper run.
        screen.findViewById(R.id.saveBtn).performClick();
        idle();
        assertEquals(screen.getString(R.string.Please_enter_First_Name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored name is still Asha, so the refused save changed nothing on the account.
        assertEquals("Asha", server.store().find("users", "UserId", userId).get(0).get("FirstName").getAsString());
    }

    @Test
    public void changedEmailIsSavedAfterItsCode() throws Exception {
        String userId = signIn("9876543210");
        Create_Edit_Profile_Wizard_One screen = openFilled(1990);
        ((EditText) screen.findViewById(R.id.create_edite_profile_email)).setText("asha.rao@example.org");
        screen.findViewById(R.id.saveBtn).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.verify_char_one) == null; i++) {
            idle();
        }
        // A wrong code is refused; the one sent to the email saves it.
        String code = server.lastOtp("asha.rao@example.org");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wrong code changes only the first digit, "1" to "2" and anything else to "1", so
        // "123456" becomes "223456".
        typeCode(dialog, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        String message = null;
        for (int i = 0; i < 100 && !"Invalid OTP".equals(message); i++) {
            idle();
            message = ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertEquals("Invalid OTP", message);
        // The same dialog takes the right code, so a refused code must leave it open for a retry.
        typeCode(dialog, code);
        JsonObject user = null;
        for (int i = 0; i < 100 && !"asha.rao@example.org".equals((user = server.store().find("users", "UserId", userId).get(0)).get("Email").getAsString()); i++) {
            idle();
        }
        assertEquals("server saw: " + server.requests(), "asha.rao@example.org", user.get("Email").getAsString());
        // Besides the address, the record must mark the email as verified.
        assertTrue(user.get("IsEmailVerified").getAsBoolean());
    }

    @Test
    public void emailCheckLostOnTheNetworkFreesTheScreen() throws Exception {
        signIn("9876543210");
        Create_Edit_Profile_Wizard_One screen = openFilled(1990);
        ((EditText) screen.findViewById(R.id.create_edite_profile_email)).setText("asha.rao@example.org");
        // The network drops: the server's address stays, but nothing answers there.
        String address = server.baseUrl();
        // The server is stopped after the form is filled, so the wizard's startup and pincode
        // lookup succeeded and only the email check on save is lost.
        server.stop();
        System.setProperty(StandInServer.PROPERTY, address);
        screen.findViewById(R.id.saveBtn).performClick();
        String offline = screen.getString(R.string.alert_network_error);
        String message = null;
        for (int i = 0; i < 100 && !offline.equals(message); i++) {
            idle();
            message = ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertEquals(offline, message);
        assertNull("the progress dialog is gone", LoaderManager.getDialog(screen));
    }

    @Test
    public void minorIsRefused() throws Exception {
        signIn("9876543210");
        // A 2015 birth year is refused, while 1990 passes in the other tests.
        Create_Edit_Profile_Wizard_One screen = openFilled(2015);
        screen.findViewById(R.id.saveBtn).performClick();
        idle();
        assertEquals(screen.getString(R.string.User_must_be_18_years_or_above),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No request naming update_user_profile_details proves the refusal happened before any
        // save call.
        assertFalse(server.requests().toString().contains("update_user_profile_details"));
    }

    @Test
    public void emailOfAnotherAccountIsRefused() throws Exception {
        signIn("9876543210");
        JsonObject other = new JsonObject();
        other.addProperty("UserId", "u-other");
        other.addProperty("Email", "ravi@example.org");
        server.store().put("users", other);
        Create_Edit_Profile_Wizard_One screen = openFilled(1990);
        ((EditText) screen.findViewById(R.id.create_edite_profile_email)).setText("ravi@example.org");
        screen.findViewById(R.id.saveBtn).performClick();
        String refused = screen.getString(R.string.Email_Already_Exists);
        String message = null;
        for (int i = 0; i < 100 && !refused.equals(message); i++) {
            idle();
            message = ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertEquals(refused, message);
        // No code was issued for the taken address, so the refusal came before any code was sent.
        assertNull(server.lastOtp("ravi@example.org"));
    }

    /** The wizard with the signed-in user's details loaded, a birth date in that year, a gender and a known pincode. */
    private Create_Edit_Profile_Wizard_One openFilled(int birthYear) throws InterruptedException {
        Create_Edit_Profile_Wizard_One screen = Robolectric.buildActivity(Create_Edit_Profile_Wizard_One.class).setup().get();
        EditText firstName = screen.findViewById(R.id.create_edite_profile_fname);
        for (int i = 0; i < 100 && !"Asha".equals(firstName.getText().toString()); i++) {
            idle();
        }
        screen.findViewById(R.id.ll_DOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(birthYear, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // the dialog's button reports the date through the main looper
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(2);
        ((EditText) screen.findViewById(R.id.pick_up_drop_address_pin_code)).setText("560001");
        TextView city = screen.findViewById(R.id.city_town);
        // Waiting for the city ensures the pincode lookup finished before the caller saves.
        for (int i = 0; i < 100 && city.getText().length() == 0; i++) {
            idle();
        }
        return screen;
    }

    private static void typeCode(Dialog dialog, String code) {
        int[] boxes = {R.id.verify_char_one, R.id.verify_char_two, R.id.verify_char_three, R.id.verify_char_four, R.id.verify_char_five, R.id.verify_char_six};
        // Each of the six boxes takes one character of the code; a shorter code would make
        // substring throw.
        for (int i = 0; i < 6; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        dialog.findViewById(R.id.btnsubmit).performClick();
    }

    private static void idle() throws InterruptedException {
        // The looper runs before the sleep, so replies landing during the sleep are handled on the
        // next call. That is why callers check their condition after each call.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
