/*
 * Drives AddFamilyMember against the test server. Seeded "abha_address" records decide what a
 * search finds, and seeded "abha_links" records decide whether an address is already taken. The
 * OTP that the server recorded for a profile's mobile number is typed into the app's OTP dialog.
 * The app works off the main thread, so each step polls: idle() runs the main looper and then
 * sleeps 50 ms, for up to a fixed number of rounds, and the assert that follows puts the server's
 * requests in its message. otpDialog finds the OTP dialog among all the dialogs shown, by its
 * etOTP field.
 */
package apps.driefcase.com.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddFamilyMember;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.login.LoginTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A family member added by ABHA address: an OTP confirms the address, its profile fills the form, and the member is saved; a missing, taken or unknown address is refused. */
public class AbhaMemberTest extends AppTest {

    @Test
    public void memberFoundByAbhaAddressIsAdded() throws Exception {
        // signIn returns the account's user id, which later finds the saved member in
        // "family_members".
        String userId = signIn("9876543210");
        // The profile the server returns for this address; its mobile field is the number whose
        // OTP the test reads later.
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'meena.rao@abdm', mobile:'9876500002',"
                + " firstName:'Meena', middleName:'', lastName:'Rao', gender:'F', yearOfBirth:'1960', monthOfBirth:'03', dayOfBirth:'10'}").getAsJsonObject());
        // The app's start keeps Remote Config's relationship list ("get_relationship_list"); the member form reads it.
        launch();
        // Built after launch(), so the cached relationship list is there when the form starts.
        AddFamilyMember screen = Robolectric.buildActivity(AddFamilyMember.class).setup().get();
        ((EditText) screen.findViewById(R.id.etHealthId)).setText("meena.rao");
        // The typed text has no "@abdm" suffix, yet the search must still find the seeded full
        // address.
        screen.findViewById(R.id.btnSearch).performClick();
        Dialog otp = null;
        // Up to 400 rounds, about 20 s of sleeping. The assignment inside the condition keeps the
        // dialog that was found, so otp is non-null when the loop ends early.
        for (int i = 0; i < 400 && (otp = otpDialog()) == null; i++) {
            idle();
        }
        assertNotNull("OTP asked; server saw: " + server.requests(), otp);
        // The server may record the OTP after the dialog is already showing, so this waits for it
        // separately, for up to 100 rounds.
        for (int i = 0; i < 100 && server.lastOtp("9876500002") == null; i++) {
            idle();
        }
        ((EditText) otp.findViewById(R.id.etOTP)).setText(server.lastOtp("9876500002"));
        otp.findViewById(R.id.tv_ok).performClick();
        // The details form turning visible is the sign that the OTP was accepted and the profile
        // was applied to the fields.
        for (int i = 0; i < 100 && screen.findViewById(R.id.userDetailsFormLayout).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals("server saw: " + server.requests(), "Meena", ((EditText) screen.findViewById(R.id.etFirstName)).getText().toString());
        ((Spinner) screen.findViewById(R.id.relationshipSpin)).setSelection(1);
        // Lets the spinner's selection listener run before the form is submitted.
        idle();
        screen.findViewById(R.id.btnSubmit).performClick();
        // The member is saved, a locker set up and the address linked to the member; OK on the message goes home.
        for (int i = 0; i < 200 && server.store().find("abha_links", "abhaAddress", "meena.rao@abdm").isEmpty(); i++) {
            idle();
        }
        // One more round after the link appears gives the success message time to show before its
        // button is pressed.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // awaitStartedLater, shared from LoginTest, returns null if home never starts.
        assertNotNull("home opened; server saw: " + server.requests(), LoginTest.awaitStartedLater(screen, AppNavigationActivity.class));
        JsonObject member = server.store().find("family_members", "UserId", userId).get(0);
        assertEquals("Meena", member.get("FirstName").getAsString());
    }

    /** Without the start's cached relationship list the form fetches it from the server; a relationship can be picked and the member saved. */
    @Test
    public void memberIsAddedWithRelationshipsFromTheServer() throws Exception {
        // No launch() in this test, so no relationship list is cached and the form has to get one
        // from the server.
        String userId = signIn("9876543210");
        server.store().put("abha_address", JsonParser.parseString("{abhaAddress:'meena.rao@abdm', mobile:'9876500002',"
                + " firstName:'Meena', middleName:'', lastName:'Rao', gender:'F', yearOfBirth:'1960', monthOfBirth:'03', dayOfBirth:'10'}").getAsJsonObject());
        AddFamilyMember screen = Robolectric.buildActivity(AddFamilyMember.class).setup().get();
        ((EditText) screen.findViewById(R.id.etHealthId)).setText("meena.rao");
        screen.findViewById(R.id.btnSearch).performClick();
        Dialog otp = null;
        for (int i = 0; i < 400 && (otp = otpDialog()) == null; i++) {
            idle();
        }
        for (int i = 0; i < 100 && server.lastOtp("9876500002") == null; i++) {
            idle();
        }
        ((EditText) otp.findViewById(R.id.etOTP)).setText(server.lastOtp("9876500002"));
        otp.findViewById(R.id.tv_ok).performClick();
        Spinner relationship = screen.findViewById(R.id.relationshipSpin);
        // Waits until the spinner holds at least two entries, so that setSelection(1) below has a
        // second entry to pick.
        for (int i = 0; i < 200 && (relationship.getAdapter() == null || relationship.getAdapter().getCount() < 2); i++) {
            idle();
        }
        relationship.setSelection(1);
        idle();
        screen.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 200 && server.store().find("family_members", "UserId", userId).isEmpty(); i++) {
            idle();
        }
        // Exactly one saved member shows that a single submit adds a single record.
        assertEquals("server saw: " + server.requests(), 1, server.store().find("family_members", "UserId", userId).size());
    }

    @Test
    public void missingTakenOrUnknownAddressIsRefused() throws Exception {
        signIn("9876543210");
        // A link whose UserId belongs to another account is what makes "meena.rao@abdm" count as
        // taken.
        server.store().put("abha_links", JsonParser.parseString("{UserId:'u-other', abhaAddress:'meena.rao@abdm', healthIDNumber:''}").getAsJsonObject());
        AddFamilyMember screen = Robolectric.buildActivity(AddFamilyMember.class).setup().get();
        // The field is still empty, so the toast is checked at once with no polling.
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals(screen.getString(R.string.Please_enter_ABHA_address), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etHealthId)).setText("meena.rao");
        screen.findViewById(R.id.btnSearch).performClick();
        String refused = screen.getString(R.string.ABHA_Address_already_linked_to_other_account);
        // Polls on the toast text because the taken-address check waits on a server reply.
        for (int i = 0; i < 200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("server saw: " + server.requests(), refused, ShadowToast.getTextOfLatestToast());
        // An address ABHA does not know is not found.
        ((EditText) screen.findViewById(R.id.etHealthId)).setText("nobody.here");
        screen.findViewById(R.id.btnSearch).performClick();
        String unknown = screen.getString(R.string.abha_address_not_found);
        for (int i = 0; i < 200 && !unknown.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("server saw: " + server.requests(), unknown, ShadowToast.getTextOfLatestToast());
        // None of the three searches may have opened an OTP dialog.
        assertNull(otpDialog());
    }

    private static Dialog otpDialog() {
        // Scans every shown dialog rather than only the latest one, so a dialog shown afterwards
        // cannot hide the OTP dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.etOTP) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks queued on the main looper; the sleep after it gives background threads
        // real time to post their results.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
