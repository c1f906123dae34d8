/*
 * Tests FamilyMemberListActivity, which gets a list of MemberSelectionInfo under "dfcMemberList"
 * plus Aadhaar profile extras in its intent: name, gender, date of birth, and either a mobile
 * number or isUserMinor. Each test seeds the server, builds that intent directly and builds the
 * screen from it. It picks a row's rbAbhaAddress radio or a relationship, taps btnProceed, and
 * checks which activity starts and what the server stored. Before each deliberate tap the main
 * looper is moved 4 s forward in fake time, past the screen's 3 s tap guard. info() builds the
 * list entries.
 */
package apps.driefcase.com.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaActivity;
import apps.driefcase.com.activity.FamilyMemberListActivity;
import apps.driefcase.com.login.LoginTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.MemberSelectionInfo;

/** After the Aadhaar OTP, whose ABHA it is: Continue needs a member; a member with a linked address signs in to home, one without takes the Aadhaar profile; a minor is added as a member. */
public class MemberPickerTest extends AppTest {

    @Test
    public void pickedMemberWithAbhaOpensHome() throws Exception {
        String userId = signIn("9876543210");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("BirthDate", "2015-06-01");
        member.addProperty("IsDeleted", false);
        // The member's id is used both as the list entry's detail id and as the UserId of the ABHA
        // link below.
        String memberId = server.store().put("family_members", member);
        JsonObject link = new JsonObject();
        link.addProperty("UserId", memberId);
        link.addProperty("abhaAddress", "ravi@abdm");
        // The member has both a linked address and a health ID number, so picking this row should
        // lead straight to home.
        link.addProperty("healthIDNumber", "12-3456-7890-1234");
        server.store().put("abha_links", link);
        ArrayList<MemberSelectionInfo> members = new ArrayList<>();
        // The first entry uses the account's own user id, so its row stands for the account
        // holder.
        members.add(info(userId, "Asha  Rao", "1990-01-15"));
        members.add(info(memberId, "Ravi  Rao", "2015-06-01"));
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberListActivity.class)
                .putExtra("dfcMemberList", members).putExtra("mobileNumber", "9876543210").putExtra("firstName", "Asha")
                .putExtra("lastName", "Rao").putExtra("gender", "F").putExtra("dateOfBirth", "1990-01-15");
        FamilyMemberListActivity screen = Robolectric.buildActivity(FamilyMemberListActivity.class, picker).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // Continue ignores taps within 3 s of the last
        // No row has been picked yet, so Continue is refused with a toast.
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals(screen.getString(R.string.Please_select_member), ShadowToast.getTextOfLatestToast());

        RecyclerView list = screen.findViewById(R.id.rvFamilyList);
        // The list is laid out at a fixed 1000×4000 size so its rows exist as children that can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        // Picks the member's row, at index 1.
        list.getChildAt(1).findViewById(R.id.rbAbhaAddress).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.findViewById(R.id.btnProceed).performClick();
        assertNotNull("server saw: " + server.requests(), LoginTest.awaitStartedLater(screen, AppNavigationActivity.class));
    }

    @Test
    public void pickedMemberWithoutAbhaTakesTheAadhaarProfile() throws Exception {
        String userId = signIn("9876543210");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("IsDeleted", false);
        // No ABHA link is seeded for this member, which sends Continue down the mismatch path.
        String memberId = server.store().put("family_members", member);
        ArrayList<MemberSelectionInfo> members = new ArrayList<>();
        members.add(info(userId, "Asha  Rao", "1990-01-15"));
        members.add(info(memberId, "Ravi  Rao", ""));
        // "Ravindra" differs from the stored first name "Ravi", so the final assert can prove that
        // the Aadhaar profile was written onto the member.
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberListActivity.class)
                .putExtra("dfcMemberList", members).putExtra("mobileNumber", "9876543210").putExtra("firstName", "Ravindra")
                .putExtra("lastName", "Rao").putExtra("gender", "M").putExtra("dateOfBirth", "2015-06-01");
        FamilyMemberListActivity screen = Robolectric.buildActivity(FamilyMemberListActivity.class, picker).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFamilyList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(1).findViewById(R.id.rbAbhaAddress).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.findViewById(R.id.btnProceed).performClick();
        // The member has no ABHA address: the app offers to write the Aadhaar profile to the member, then creates one.
        String mismatch = screen.getString(R.string.Aadhar_details_are_not_matching_with_parent_account);
        // Polls up to 200 rounds until the latest alert carries the mismatch text; String.valueOf
        // turns the CharSequence message into a String so it can be compared.
        for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || !mismatch.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Accepting the alert writes the profile to the member and moves on to creating an ABHA.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent create = LoginTest.awaitStartedLater(screen, CreateAbhaActivity.class);
        assertNotNull("server saw: " + server.requests(), create);
        // CreateAbhaActivity receives the member's id under "memberId".
        assertEquals(memberId, create.getStringExtra("memberId"));
        assertEquals("Ravindra", server.store().get("family_members", memberId).get("FirstName").getAsString());
    }

    @Test
    public void minorsAadhaarIsAddedAsMember() throws Exception {
        String userId = signIn("9876543210");
        // The app's start keeps Remote Config's relationship list ("get_relationship_list"); the picker reads it.
        launch();
        ArrayList<MemberSelectionInfo> members = new ArrayList<>();
        members.add(info(userId, "Asha  Rao", "1990-01-15"));
        // A second entry with an empty id, next to the account holder's entry.
        members.add(info("", "You", ""));
        // isUserMinor is set and no mobile number is given, which sends this profile down the
        // add-as-member path.
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberListActivity.class)
                .putExtra("dfcMemberList", members).putExtra("isUserMinor", true).putExtra("firstName", "Ravi")
                .putExtra("lastName", "Rao").putExtra("gender", "M").putExtra("dateOfBirth", "2015-06-01");
        FamilyMemberListActivity screen = Robolectric.buildActivity(FamilyMemberListActivity.class, picker).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A minor's Aadhaar becomes a new member of the account: the relationship is asked first.
        screen.findViewById(R.id.btnProceed).performClick();
        // The first tap is refused because no relationship has been chosen.
        assertEquals(screen.getString(R.string.Please_select_relationship), ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.relationshipSpin)).setSelection(4); // Son
        // Another 4 s of fake time passes, so the second tap is not swallowed by the 3 s guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.findViewById(R.id.btnProceed).performClick();
        assertNotNull("server saw: " + server.requests(), LoginTest.awaitStartedLater(screen, CreateAbhaActivity.class));
        JsonObject member = server.store().find("family_members", "UserId", userId).get(0);
        assertEquals("Ravi", member.get("FirstName").getAsString());
        // Spinner position 4 is stored as RelationshipId "4".
        assertEquals("4", member.get("RelationshipId").getAsString());
    }

    /**
     * Sets only the detail id, display name and birth date; all other fields keep their defaults.
     */
    private static MemberSelectionInfo info(String id, String name, String birthDate) {
        MemberSelectionInfo info = new MemberSelectionInfo();
        info.setDetailId(id);
        info.setName(name);
        info.setBirthDate(birthDate);
        return info;
    }
}
