/*
 * Drives the add/edit family-member screen and the Aadhaar-based add screen under Robolectric
 * against the test server, then checks what the server's store holds. Each test signs in, builds a
 * screen, fills its views and clicks, then polls. The private idle(millis) runs the main looper
 * and sleeps in 50 ms steps so background replies can land, and most waits loop up to 100 times,
 * about five seconds, before asserting. saveNewMember and openAddMember share the form-filling
 * steps, while putSon and editIntent set up an existing member for the edit tests. The
 * network-loss tests stop the server mid-flow and check that the progress dialog is dismissed.
 */
package apps.driefcase.com.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.activity.AddFamilyMemberUsingAadhaar;
import apps.driefcase.com.activity.CreateAbhaActivity;
import apps.driefcase.com.login.LoginTest;
import apps.driefcase.com.model.V3PhrProfileResponse;

import backend.StandInServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.LoaderManager;

/** Family members: add with details, edit; a missing field shows the app's message. */
public class MemberTest extends AppTest {

    @Test
    public void addMemberWithDetails() throws Exception {
        // The returned id is what the server's family_members records carry in UserId, so it is
        // the key for every lookup below.
        String userId = signIn("9876543210");
        AddEditMember screen = openAddMember();
        // Clicking save on the untouched form must show the first-name message as a toast before
        // any field is filled.
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.Please_enter_First_Name), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.fname)).setText("Ravi");
        ((EditText) screen.findViewById(R.id.lname)).setText("Rao");
        screen.findViewById(R.id.date_of_birth_container).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June and the date becomes 1 June 2015.
        picker.updateDate(2015, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Even idle(1) sleeps one full 50 ms step and runs the looper twice, which lets the
        // picker's button deliver the date to the screen.
        idle(1);
        ((Spinner) screen.findViewById(R.id.relationship)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
        idle(1);
        // No contact field is filled, so no OTP step is driven here and the member is expected to
        // appear without one.
        screen.findViewById(R.id.save).performClick();
        List<JsonObject> members = membersOf(userId);
        // membersOf may return an empty list after its wait. The message then lists the server's
        // requests and the last toast, so a failure shows how far the save got.
        assertEquals("server saw: " + server.requests() + " toast " + ShadowToast.getTextOfLatestToast(), 1, members.size());
        assertEquals("Ravi", members.get(0).get("FirstName").getAsString());
    }

    @Test
    public void memberMobileIsVerifiedByOtp() throws Exception {
        String userId = signIn("9876543210");
        saveNewMember(R.id.mob_no, "9876500001");
        // The OTP dialog appears only after a server reply. This loop polls up to 100 times until
        // the latest dialog holds the etOTP box.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.etOTP) == null; i++) {
            idle(50);
        }
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.etOTP)).setText(server.lastOtp("9876500001"));
        // The code is read from the server by mobile number, so confirming with it must create the
        // member with that number.
        otp.findViewById(R.id.tv_ok).performClick();
        List<JsonObject> members = membersOf(userId);
        assertEquals("server saw: " + server.requests() + " toast " + ShadowToast.getTextOfLatestToast(), 1, members.size());
        assertEquals("9876500001", members.get(0).get("MobileNumber").getAsString());
    }

    @Test
    public void wrongMemberOtpIsRefused() throws Exception {
        String userId = signIn("9876543210");
        saveNewMember(R.id.mob_no, "9876500001");
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.etOTP) == null; i++) {
            idle(50);
        }
        // The wrong code changes only the first digit. "123456" becomes "223456" and "523456"
        // becomes "123456", so it always differs from the real code and keeps its length.
        String otp = server.lastOtp("9876500001");
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.etOTP)).setText((otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        otpDialog.findViewById(R.id.tv_ok).performClick();
        // A refused code leaves no store change to wait for, so the loop waits on the toast text
        // instead.
        for (int i = 0; i < 100 && !"Invalid OTP".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(50);
        }
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // Zero records under this UserId proves the refused OTP left the member unsaved.
        assertEquals(0, server.store().find("family_members", "UserId", userId).size());
    }

    @Test
    public void memberOtpLostOnTheNetworkFreesTheScreen() throws Exception {
        signIn("9876543210");
        AddEditMember screen = saveNewMember(R.id.mob_no, "9876500001");
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.etOTP) == null; i++) {
            idle(50);
        }
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.etOTP)).setText(server.lastOtp("9876500001"));
        // The network drops: the server's address stays, but nothing answers there.
        String address = server.baseUrl();
        // The server is stopped only after the OTP text is typed. The earlier OTP request
        // therefore succeeded, and only the verify call is lost. The address is read before stop,
        // while the server still runs.
        server.stop();
        System.setProperty(StandInServer.PROPERTY, address);
        otp.findViewById(R.id.tv_ok).performClick();
        // Any toast ends the wait; the assertion then checks that it is the verify-failure
        // message.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle(50);
        }
        assertEquals("Unable to verify OTP. Please try again.", ShadowToast.getTextOfLatestToast());
        // A null here means no dialog is held for the screen any more, so a failed call must still
        // dismiss it.
        assertNull("the progress dialog is gone", LoaderManager.getDialog(screen));
    }

    @Test
    public void memberEmailIsVerifiedByCode() throws Exception {
        String userId = signIn("9876543210");
        saveNewMember(R.id.email, "ravi@example.org");
        // The email path uses a six-box code dialog instead of the single etOTP field, so the wait
        // keys on its first box.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.verify_char_one) == null; i++) {
            idle(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = server.lastOtp("ravi@example.org");
        int[] boxes = {R.id.verify_char_one, R.id.verify_char_two, R.id.verify_char_three, R.id.verify_char_four, R.id.verify_char_five, R.id.verify_char_six};
        // Each box takes one character: code "482913" puts "4" in the first box and "3" in the
        // last. A code shorter than six characters would make substring throw.
        for (int i = 0; i < 6; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        dialog.findViewById(R.id.btnsubmit).performClick();
        List<JsonObject> members = membersOf(userId);
        // Only the Email field is checked, read from the first stored member.
        assertEquals("server saw: " + server.requests() + " toast " + ShadowToast.getTextOfLatestToast(), "ravi@example.org", members.get(0).get("Email").getAsString());
    }

    @Test
    public void mobileOfAnotherAccountIsRefused() throws Exception {
        String userId = signIn("9876543210");
        JsonObject other = new JsonObject();
        other.addProperty("UserId", "u-other");
        other.addProperty("MobileNumber", "9876500003");
        // Another account already owns 9876500003 in users, and that record is what the mobile
        // check on save must find.
        server.store().put("users", other);
        AddEditMember screen = saveNewMember(R.id.mob_no, "9876500003");
        String refused = screen.getString(R.string.Mobile_number_already_exists);
        // The expected text comes from the app's resources, so the test follows any change to its
        // wording.
        for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(50);
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().find("family_members", "UserId", userId).size());
    }

    @Test
    public void memberMobileSavedOfflineFreesTheScreen() throws Exception {
        signIn("9876543210");
        // The current network info is kept so it can be restored. With no active network, the save
        // must end in the network-error toast.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        AddEditMember screen = saveNewMember(R.id.mob_no, "9876500001");
        // The network is restored only after the wait, so the whole save ran offline. The toast it
        // left is still the latest when checked.
        idle(100);
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(screen.getString(R.string.alert_network_error), ShadowToast.getTextOfLatestToast());
        assertNull("the progress dialog is gone", LoaderManager.getDialog(screen));
    }

    @Test
    public void memberMobileCheckLostOnTheNetworkFreesTheScreen() throws Exception {
        signIn("9876543210");
        AddEditMember screen = openAddMember();
        ((EditText) screen.findViewById(R.id.fname)).setText("Ravi");
        // The picker's preset date is accepted as is, the same way saveNewMember does it.
        screen.findViewById(R.id.date_of_birth_container).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        ((Spinner) screen.findViewById(R.id.relationship)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
        ((EditText) screen.findViewById(R.id.mob_no)).setText("9876500001");
        idle(1);
        // The network drops: the server's address stays, but nothing answers there.
        String address = server.baseUrl();
        server.stop();
        System.setProperty(StandInServer.PROPERTY, address);
        screen.findViewById(R.id.save).performClick();
        // The dialog must exist right after the click, before any looper run. The wait below then
        // starts from a shown dialog, and its end proves the dismissal.
        assertNotNull("the progress dialog is shown", LoaderManager.getDialog(screen));
        // Polls until the dialog clears or about five seconds pass.
        for (int i = 0; i < 100 && LoaderManager.getDialog(screen) != null; i++) {
            idle(50);
        }
        assertNull("the progress dialog is gone", LoaderManager.getDialog(screen));
    }

    @Test
    public void editMemberDetails() throws Exception {
        String userId = signIn("9876543210");
        String memberId = putSon(userId);
        AddEditMember screen = Robolectric.buildActivity(AddEditMember.class, editIntent(memberId)).setup().get();
        EditText firstName = screen.findViewById(R.id.fname);
        // The edit screen loads the member from the server, so "Ravi" is awaited before the name
        // is changed.
        for (int i = 0; i < 100 && !"Ravi".equals(firstName.getText().toString()); i++) {
            idle(50);
        }
        firstName.setText("Ravindra");
        screen.findViewById(R.id.save).performClick();
        // awaitFirstName returns quietly on timeout, leaving the assertion below to report what
        // the server saw.
        awaitFirstName(memberId, "Ravindra");
        assertEquals("server saw: " + server.requests() + " toast " + ShadowToast.getTextOfLatestToast(),
                "Ravindra", server.store().get("family_members", memberId).get("FirstName").getAsString());
    }

    /** The server lists "Account owner" first: the member's own relationship (Son) is still the one shown and saved. */
    @Test
    public void editedMemberKeepsItsRelationshipAfterTheAccountOwnerEntry() throws Exception {
        String userId = signIn("9876543210");
        // All relationships are removed and then put back after a new entry with id 9, so "Account
        // owner" comes first in the list the server returns.
        List<JsonObject> relations = server.store().list("relationships");
        for (JsonObject relation : relations) {
            server.store().delete("relationships", relation.get("id").getAsString());
        }
        server.store().put("relationships", JsonParser.parseString("{id:'9', Relation:'Account owner'}").getAsJsonObject());
        for (JsonObject relation : relations) {
            server.store().put("relationships", relation);
        }
        String memberId = putSon(userId);
        AddEditMember screen = Robolectric.buildActivity(AddEditMember.class, editIntent(memberId)).setup().get();
        Spinner relationship = screen.findViewById(R.id.relationship);
        // Waits for an adapter and for a selection past position 0, where the spinner sits until
        // the member's relationship is applied.
        for (int i = 0; i < 100 && (relationship.getAdapter() == null || relationship.getSelectedItemPosition() <= 0); i++) {
            idle(50);
        }
        assertEquals("Son", relationship.getSelectedItem());
        ((EditText) screen.findViewById(R.id.fname)).setText("Ravindra");
        screen.findViewById(R.id.save).performClick();
        awaitFirstName(memberId, "Ravindra");
        // "4" is the RelationshipId putSon stored, so the save kept Son rather than shifting to
        // another entry.
        assertEquals("4", server.store().get("family_members", memberId).get("RelationshipId").getAsString());
    }

    /** Ravi Rao, the user's son (relationship 4), as the server keeps a member; returns his id. */
    private String putSon(String userId) {
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("BirthDate", "2015-06-01");
        member.addProperty("Gender", "M");
        member.addProperty("RelationshipId", "4");
        member.addProperty("IsDeleted", false);
        // put returns the new record's key, which later serves for get and as the MemberId extra.
        return server.store().put("family_members", member);
    }

    private static Intent editIntent(String memberId) {
        // Edit mode is opened with id 1 and the member's id, whereas openAddMember passes id 2
        // alone.
        return new Intent(RuntimeEnvironment.getApplication(), AddEditMember.class).putExtra("id", 1).putExtra("MemberId", memberId);
    }

    private void awaitFirstName(String memberId, String firstName) throws InterruptedException {
        // The stored record is re-read on every pass, so the update is seen as soon as the server
        // applies it.
        for (int i = 0; i < 100 && !firstName.equals(server.store().get("family_members", memberId).get("FirstName").getAsString()); i++) {
            idle(50);
        }
    }

    /** The Aadhaar profile of the member to add (Meena Rao), as its verification keeps it. */
    private static void keepAadhaarProfile() {
        V3PhrProfileResponse profile = new V3PhrProfileResponse();
        profile.setFirstName("Meena");
        profile.setLastName("Rao");
        profile.setGender("F");
        profile.setMobile("9876500000");
        // The profile is kept on the application object, so it must be set before the Aadhaar
        // screen is built.
        DriefCaseApplication.setPhrProfileResponse(profile);
    }

    @Test
    public void addMemberFromAadhaarProfile() throws Exception {
        String userId = signIn("9876543210");
        keepAadhaarProfile();
        // The app's start keeps Remote Config's relationship list ("get_relationship_list"); this screen reads only that.
        launch();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddFamilyMemberUsingAadhaar.class)
                .putExtra("abhaResponse", true).putExtra("dateOfBirth", "1960-03-10").putExtra("mobileNumber", "9876500000");
        // Birth date and mobile come from the extras, and the names and gender from the kept
        // profile. The stored BirthDate checks that the extra was used.
        AddFamilyMemberUsingAadhaar screen = Robolectric.buildActivity(AddFamilyMemberUsingAadhaar.class, add).setup().get();
        idle(500);
        // Submitting before a relationship is chosen must be refused with a toast.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.Please_select_relationship), ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.relationshipSpin)).setSelection(1);
        idle(1);
        screen.findViewById(R.id.btnSubmit).performClick();
        // The started CreateAbhaActivity marks the add as done. The store is read only after it,
        // so the member is already saved.
        Intent next = LoginTest.awaitStartedLater(screen, CreateAbhaActivity.class);
        assertNotNull("server saw: " + server.requests(), next);
        JsonObject member = server.store().find("family_members", "UserId", userId).get(0);
        assertEquals("Meena", member.get("FirstName").getAsString());
        assertEquals("1960-03-10", member.get("BirthDate").getAsString());
    }

    /** Without the start's cached relationship list the screen fetches it from the server; the member is still added. */
    @Test
    public void addMemberFromAadhaarProfileWithRelationshipsFromTheServer() throws Exception {
        String userId = signIn("9876543210");
        keepAadhaarProfile();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddFamilyMemberUsingAadhaar.class)
                .putExtra("abhaResponse", true).putExtra("dateOfBirth", "1960-03-10").putExtra("mobileNumber", "9876500000");
        AddFamilyMemberUsingAadhaar screen = Robolectric.buildActivity(AddFamilyMemberUsingAadhaar.class, add).setup().get();
        Spinner relationship = screen.findViewById(R.id.relationshipSpin);
        // Without launch(), the list comes from the server, so the wait needs at least two entries
        // before position 1 can be selected.
        for (int i = 0; i < 100 && (relationship.getAdapter() == null || relationship.getAdapter().getCount() < 2); i++) {
            idle(50);
        }
        relationship.setSelection(1);
        idle(1);
        screen.findViewById(R.id.btnSubmit).performClick();
        Intent next = LoginTest.awaitStartedLater(screen, CreateAbhaActivity.class);
        assertNotNull("server saw: " + server.requests(), next);
        assertEquals("Meena", server.store().find("family_members", "UserId", userId).get(0).get("FirstName").getAsString());
    }

    /** Fills the add form (name, the picker's date, relation, gender) with one contact field and saves it. */
    private AddEditMember saveNewMember(int contactField, String contact) throws InterruptedException {
        AddEditMember screen = openAddMember();
        ((EditText) screen.findViewById(R.id.fname)).setText("Ravi");
        screen.findViewById(R.id.date_of_birth_container).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        ((Spinner) screen.findViewById(R.id.relationship)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
        ((EditText) screen.findViewById(contactField)).setText(contact);
        idle(1);
        // The screen is returned right after the click without waiting, so each caller polls for
        // the reply it expects.
        screen.findViewById(R.id.save).performClick();
        return screen;
    }

    /** The user's family members on the server, once there is one (or empty after the wait). */
    private List<JsonObject> membersOf(String userId) throws InterruptedException {
        List<JsonObject> members = null;
        // The assignment inside the condition keeps the latest lookup. The list returned is the
        // last one read, and it is empty if no member appeared within about five seconds.
        for (int i = 0; i < 100 && (members = server.store().find("family_members", "UserId", userId)).isEmpty(); i++) {
            idle(50);
        }
        return members;
    }

    private AddEditMember openAddMember() throws InterruptedException {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddEditMember.class).putExtra("id", 2);
        AddEditMember screen = Robolectric.buildActivity(AddEditMember.class, add).setup().get();
        // Half a second of looper runs lets the screen's startup loading finish before the tests
        // touch its spinners.
        idle(500);
        return screen;
    }

    private static void idle(long millis) throws InterruptedException {
        // Steps by 50 ms, so idle(1) makes one pass and idle(500) makes ten, each running the main
        // looper and then sleeping.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last looper run picks up work posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
