package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.activity.MemberDocumentsList;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A family member's documents screen (nothing in the app starts it: the test does, with the member's id and name). */
public class MemberDocumentsTest extends DocsTest {

    @org.junit.After
    public void clearMemberScreen() {
        MemberDocumentsList.expandedGroup = 0;
    }

    /** The screen for the user's family member Ravi, who has two processed documents on the server. */
    MemberDocumentsList openMember() throws Exception {
        String userId = signIn("9876500031");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        String memberId = server.store().put("family_members", member);
        JsonObject processed = new JsonObject();
        processed.addProperty("CTStatus", 2);
        server.store().update("documents", addDocument(memberId, "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta"), processed);
        server.store().update("documents", addDocument(memberId, "b.pdf", ListTest.PDF, "LAB REPORT", "2026-06-10", "Dr Rao"), processed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberDocumentsList.class)
                .putExtra("UserId", memberId).putExtra("UserName", "Ravi Rao");
        MemberDocumentsList screen = Robolectric.buildActivity(MemberDocumentsList.class, intent).setup().get();
        assertTrue("server saw: " + server.requests(), until(() -> myDocuments(screen) != null && myDocuments(screen).getCount() == 2));
        return screen;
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
}
