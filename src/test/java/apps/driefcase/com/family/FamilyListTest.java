/*
 * Exercises home's family screens, starting from a signed-in account, with the HomeBase helpers
 * (openHome, signIn, addMenu, tapMenu, shown, await, awaitStarted). Members are seeded as JSON
 * objects in the server's "family_members" store, keyed to the account's UserId. An "abha_links"
 * record ties an address to whichever id its UserId holds, a member's id included. Each test opens
 * a screen, waits on a condition with await, and reads list rows through rows(). The deep-link
 * tests start DeepLinkActivity with a view intent and then build the home activity it started.
 */
package apps.driefcase.com.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Create_Edit_Profile_Wizard_One;
import apps.driefcase.com.activity.DeepLinkActivity;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.home.HomeBase;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DocumentListFragment;
import unnamed.MemberListFragment;

/** "My family" and home's family picker, from a signed-in start: list, switch, add, KYC lock, deleted members; the links to a member's documents and to the profile form. */
public class FamilyListTest extends HomeBase {

    @Test
    public void menuListsFamilyMembersAndDropsDeletedOnes() throws Exception {
        addMenu("myfamily", "My family", 1);
        addMenu("settings", "Settings", 2); // the menu never shows its last item
        AppNavigationActivity home = openHome();
        JsonObject member = new JsonObject();
        member.addProperty("UserId", DriefCaseApplication.getAppUserId());
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("BirthDate", "2015-06-01");
        member.addProperty("IsDeleted", false);
        // put returns the stored record's id; it is needed to update the member later and to
        // compare with the ids the app uses.
        String memberId = server.store().put("family_members", member);

        tapMenu(home, "My family");
        // shown returns the fragment on display in home, so the menu tap must have replaced it
        // with the member list.
        assertTrue(shown(home) instanceof MemberListFragment);
        RecyclerView list = shown(home).getView().findViewById(R.id.rvMemberList);
        // Two laid-out rows, the second naming the seeded member.
        await(() -> rows(list) == 2
                && ((TextView) list.getChildAt(1).findViewById(R.id.tvMemberName)).getText().toString().startsWith("Ravi"));

        // A member deleted on the server (the member list reports it IsDeleted) leaves the list.
        JsonObject deleted = new JsonObject();
        // Only IsDeleted is sent in this update; the member's other fields stay as seeded.
        deleted.addProperty("IsDeleted", true);
        server.store().update("family_members", memberId, deleted);
        // Going back and tapping the menu again makes the list load once more, so it picks up the
        // server's change.
        shown(home).getView().findViewById(R.id.backBtn).performClick();
        tapMenu(home, "My family");
        RecyclerView again = shown(home).getView().findViewById(R.id.rvMemberList);
        // The adapter count falls to one, leaving out the member now marked deleted.
        await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);
    }

    @Test
    public void nameOnHomeSwitchesToMember() throws Exception {
        String userId = signIn("9876543210");
        // Sets PHRID on the account holder's own user record, so the holder's row can offer that
        // address.
        JsonObject user = server.store().find("users", "UserId", userId).get(0);
        user.addProperty("PHRID", "asha@abdm");
        server.store().update("users", user.get("id").getAsString(), user);
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("BirthDate", "2015-06-01");
        member.addProperty("IsDeleted", false);
        String memberId = server.store().put("family_members", member);
        JsonObject link = new JsonObject();
        // The link's UserId is the member's id, not the account's, which ties "ravi@abdm" to the
        // member.
        link.addProperty("UserId", memberId);
        link.addProperty("abhaAddress", "ravi@abdm");
        link.addProperty("healthIDNumber", "");
        server.store().put("abha_links", link);
        // Starting from Splash runs the app's normal start, which loads the user before home
        // opens.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Home is built from the very intent Splash started, with its extras.
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class, awaitStarted(splash, AppNavigationActivity.class)).setup().get();
        TextView name = home.findViewById(R.id.tvMemberName);
        await(() -> name.getText().toString().startsWith("Asha"));

        name.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvFamilyMemberList) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvFamilyMemberList);
        // Two rows in the picker: the account holder at index 0 and the member at index 1.
        await(() -> rows(list) == 2);
        // The holder's row offers the holder's own ABHA address, as the header shows it.
        assertEquals("asha@abdm", ((android.widget.Spinner) list.getChildAt(0).findViewById(R.id.abhaAddressSpinner)).getSelectedItem());
        // Picks the member with its radio button; the checks below run straight after the click,
        // with no waiting.
        list.getChildAt(1).findViewById(R.id.icRadioMember).performClick();
        // Home now names the member and shows the member's ABHA address, asked for with the member's id.
        assertEquals("Ravi Rao", name.getText().toString());
        // The tracking id switches from the account's id to the member's id.
        assertEquals(memberId, DriefCaseApplication.getTrackingId());
        TextView abha = home.findViewById(R.id.tvAbhaAddress);
        await(() -> "ravi@abdm".contentEquals(abha.getText()));
        // Home opened again keeps the member.
        home.findViewById(R.id.navHome).performClick();
        TextView again = shown(home).getView().findViewById(R.id.tvMemberName);
        await(() -> "Ravi Rao".contentEquals(again.getText()));
    }

    @Test
    public void homePickerOffersAddingMember() throws Exception {
        AppNavigationActivity home = openHome();
        TextView name = home.findViewById(R.id.tvMemberName);
        await(() -> name.getText().toString().startsWith("Asha"));
        name.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAddFamilyMember) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAddFamilyMember).performClick();
        // Tapping "add" opens a second dialog that offers ways to add a member; the basic-details
        // option is taken here.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.addUsingBasicDetails) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.addUsingBasicDetails).performClick();
        Intent add = awaitStarted(home, AddEditMember.class);
        assertEquals(2, add.getIntExtra("id", 0)); // the add form (MemberTest fills it)
    }

    @Test
    public void familyMemberLoginCannotAddFromPicker() throws Exception {
        AppNavigationActivity home = openHome();
        // The flag is set after home is open but before the picker is opened, so the picker sees
        // it when it builds.
        DriefCaseApplication.setFamilyMemberLogin(true);
        TextView name = home.findViewById(R.id.tvMemberName);
        await(() -> name.getText().toString().startsWith("Asha"));
        name.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAddFamilyMember) != null);
        // A member signed in on their own is told to ask the account holder instead of adding members.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tvAddFamilyMember).getVisibility());
        // The warning view replaces the add option when the flag is set.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvFamilyMemberWarning).getVisibility());
    }

    @Test
    public void completeProfileLinkOpensProfileForm() throws Exception {
        signIn("9876543210");
        // A view intent for the complete-profile path, fed into DeepLinkActivity to check where it
        // routes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/complete-profile"));
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class,
                awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get(), AppNavigationActivity.class)).setup().get();
        assertNotNull(awaitStarted(home, Create_Edit_Profile_Wizard_One.class)); // the form ProfileTest fills
    }

    @Test
    public void docsLinkOpensPickedMembersDocuments() throws Exception {
        String userId = signIn("9876543210");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("IsDeleted", false);
        String memberId = server.store().put("family_members", member);
        // A view intent for the view-docs path; with a member seeded, the account has more than
        // one person to choose from.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/view-docs"));
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class,
                awaitStarted(Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get(), AppNavigationActivity.class)).setup().get();
        // With more than one member, home asks whose documents to open.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_abha_address_list) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_abha_address_list);
        await(() -> rows(list) == 2);
        // Picks the member's row, at index 1, in the address list dialog.
        list.getChildAt(1).performClick();
        assertTrue(shown(home) instanceof DocumentListFragment);
        // The document list fragment receives the member's id under the "UserId" argument.
        assertEquals(memberId, shown(home).getArguments().getString("UserId"));
        // The chooser dialog must be dismissed once a member is picked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void kycVerifiedMemberOpensWithNameLocked() throws Exception {
        addMenu("myfamily", "My family", 1);
        addMenu("settings", "Settings", 2);
        AppNavigationActivity home = openHome();
        JsonObject member = new JsonObject();
        member.addProperty("UserId", DriefCaseApplication.getAppUserId());
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("IsDeleted", false);
        String memberId = server.store().put("family_members", member);
        JsonObject link = new JsonObject();
        link.addProperty("UserId", memberId);
        link.addProperty("abhaAddress", "ravi@abdm");
        // A non-empty health ID number on the link is what this test expects to show the KYC badge
        // and lock the name; the empty one in nameOnHomeSwitchesToMember does neither.
        link.addProperty("healthIDNumber", "91-1111-2222-3333");
        server.store().put("abha_links", link);

        tapMenu(home, "My family");
        RecyclerView list = shown(home).getView().findViewById(R.id.rvMemberList);
        await(() -> rows(list) == 2 && list.getChildAt(1).findViewById(R.id.tvKycVerified).getVisibility() == View.VISIBLE);
        // Clicking the member's row opens AddEditMember for editing.
        list.getChildAt(1).performClick();
        Intent edit = awaitStarted(home, AddEditMember.class);
        AddEditMember screen = Robolectric.buildActivity(AddEditMember.class, edit).setup().get();
        EditText firstName = screen.findViewById(R.id.fname);
        await(() -> "Ravi".contentEquals(firstName.getText()));
        // The name is filled in but the field is disabled for a KYC-verified member.
        assertFalse(firstName.isEnabled());
    }

    /**
     * Measures the list exactly at 1000×4000 and lays it out, so the adapter binds rows as child
     * views without a real window. It returns the number of laid-out children, not the adapter's
     * count, so rows that do not fit are not counted.
     */
    private static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getChildCount();
    }
}
