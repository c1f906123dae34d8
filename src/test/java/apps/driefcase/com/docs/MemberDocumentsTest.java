package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.MemberDocumentsList;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A family member's documents screen (nothing in the app starts it: the test does, with the member's id and name). */
public class MemberDocumentsTest extends DocsTest {

    @org.junit.After
    public void clearMemberScreen() {
        MemberDocumentsList.expandedGroup = 0;
    }

    /** The screen for the signed-in user's family member Ravi, once his two documents show. */
    MemberDocumentsList openMember() throws Exception {
        MemberDocumentsList screen = start(addMember(signIn("9876500031")));
        assertTrue(until(() -> myDocuments(screen) != null && myDocuments(screen).getCount() == 2));
        return screen;
    }

    static MemberDocumentsList start(String memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberDocumentsList.class)
                .putExtra("UserId", memberId).putExtra("UserName", "Ravi Rao");
        return Robolectric.buildActivity(MemberDocumentsList.class, intent).setup().get();
    }

    /** The user's family member Ravi with two processed documents; returns his id. */
    String addMember(String userId) throws Exception {
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        String memberId = server.store().put("family_members", member);
        addDocument(memberId, "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        addDocument(memberId, "b.pdf", ListTest.PDF, "LAB REPORT", "2026-06-10", "Dr Rao");
        return memberId;
    }

    /** The nested list of the open group (My Documents when the screen opens). */
    static ListView myDocuments(MemberDocumentsList screen) {
        ExpandableListView groups = screen.findViewById(R.id.exp_list);
        return groups.getChildCount() < 2 ? null : groups.getChildAt(1).findViewById(R.id.listChilds_documents);
    }

    @Test
    public void aMembersDocumentsShowUnderMyDocuments() throws Exception {
        MemberDocumentsList screen = openMember();
        assertEquals("Ravi Rao", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        ListView list = myDocuments(screen);
        assertEquals("Dr Rao", ((DocumentListChildModel) list.getAdapter().getItem(0)).getDr_Name());
        assertEquals("Dr Mehta", ((DocumentListChildModel) list.getAdapter().getItem(1)).getDr_Name());
    }

    /** Edit opens the action panel; select all, then tags typed in the tag dialog are sent for both documents. */
    @Test
    public void tagsTypedForTheSelectedDocumentsReachTheServer() throws Exception {
        MemberDocumentsList screen = openMember();
        screen.findViewById(R.id.title_edit_icon).performClick();
        View panel = screen.findViewById(R.id.hidden_panel1);
        assertTrue(until(() -> panel.getVisibility() == View.VISIBLE && myDocuments(screen) != null));
        panel.findViewById(R.id.selectall_container).performClick();
        panel.findViewById(R.id.tag_container).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.txt_notificationtext)).setText("fever, lab");
        tags.findViewById(R.id.tv_send).performClick();

        assertTrue(until(() -> server.store().list("documents").stream()
                .allMatch(d -> "fever, lab".equals(d.get("Tags").getAsString()))));
        assertTrue(until(() -> panel.getVisibility() == View.GONE));
    }

    /** The session check finds no account under the signed-in email: the app says so and OK goes back to Login. */
    @Test
    public void aSessionTheServerNoLongerKnowsGoesBackToLogin() throws Exception {
        String memberId = addMember(signIn("9876500032"));
        DriefCaseApplication.setLoginEmail("gone@example.org");
        MemberDocumentsList screen = start(memberId);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please login again.", shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitStarted(screen, Login.class) != null);
        assertTrue(screen.isFinishing());
    }
}
