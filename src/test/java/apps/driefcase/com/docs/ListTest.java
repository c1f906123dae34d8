/*
 * Checks the health-records list and the advanced search reached from its filter, against
 * documents placed on the test server with a type, a date and a doctor. Most tests start from
 * openList, which adds two documents under different doctors and dates and waits for both rows.
 * The search helpers open AdvanceSearchFragment, fill its form and wait until SearchResultFragment
 * shows the expected number of rows. Assertions read row views, the adapter's displayed documents
 * or the server store, waiting with until wherever the app loads or saves in the background.
 */
package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.service.DownloadFileService;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdvanceSearchFragment;
import unnamed.DocumentsListAdapter;
import unnamed.SearchResultFragment;

/** The document list (Health records on the dashboard) and the advanced search its filter opens. */
public class ListTest extends DocsTest {

    /**
     * Minimal PDF header used as the content of every test document; no test looks inside the
     * files.
     */
    static final byte[] PDF = "%PDF-1.4".getBytes(StandardCharsets.UTF_8);

    /** The dashboard's Health records tile with two processed documents on the server. */
    AppNavigationActivity openList() throws Exception {
        // The documents are added after home has opened, under the signed-in user's id, and only
        // appear once showList has waited for both.
        AppNavigationActivity home = openHome("9876500002").get();
        String userId = DriefCaseApplication.getAppUserId();
        addDocument(userId, "a.pdf", PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        addDocument(userId, "b.pdf", PDF, "DISCHARGE SUMMARY", "2026-06-10", "Dr Rao");
        // Waits for two rows, so row indexes in the tests refer to these two documents.
        showList(home, 2);
        return home;
    }

    @Test
    public void listShowsTheUsersDocumentsNewestFirst() throws Exception {
        AppNavigationActivity home = openList();
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // Row 0 holds the document added second, whose date is the later one, so newest-first
        // order puts it on top.
        TextView first = list.getChildAt(0).findViewById(R.id.doctor_name);
        assertEquals("Dr Rao", first.getText().toString());
        // The stored year-month-day date is shown as day, short month name, year.
        assertEquals("10-Jun-2026", ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());
        // getDisplayedDocuments is the adapter's current, possibly filtered content; unfiltered it
        // holds both documents.
        assertEquals(2, ((DocumentsListAdapter) list.getAdapter()).getDisplayedDocuments().size());
    }

    @Test
    public void theSearchBoxFiltersTheListByDoctor() throws Exception {
        AppNavigationActivity home = openList();
        ((EditText) home.findViewById(R.id.etSearch)).setText("mehta");
        // The row count is awaited rather than read at once after setText.
        assertTrue(until(() -> rows(home.getWindow().getDecorView(), R.id.rv_DocumentList) == 1));
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // The one document left in the adapter must be the matching doctor's.
        assertEquals("Dr Mehta", ((apps.driefcase.com.model.DocumentListChildModel)
                ((DocumentsListAdapter) list.getAdapter()).getDisplayedDocuments().get(0)).getDr_Name());
    }

    /** The filter's form with a doctor and a date range that match the older document only. */
    private AppNavigationActivity searchFebruaryToApril() throws Exception {
        AppNavigationActivity home = openList();
        // One result is expected: both doctors contain "Dr", but only the older document's date
        // falls within the range.
        searchFebruaryToApril(home, 1);
        return home;
    }

    /** Fills the filter's form (doctor "Dr", February to April) and waits for the given number of results. */
    private void searchFebruaryToApril(AppNavigationActivity home, int results) throws Exception {
        // The filter layout replaces the list with AdvanceSearchFragment; shown(home) is checked
        // against fragment classes to know which screen is in front.
        home.findViewById(R.id.filter_layout).performClick();
        assertTrue(until(() -> shown(home) instanceof AdvanceSearchFragment));
        View form = shown(home).getView();
        ((EditText) form.findViewById(R.id.doctor_name)).setText("Dr");
        ((TextView) form.findViewById(R.id.fromdate)).setText("01-Feb-2026");
        ((TextView) form.findViewById(R.id.todate)).setText("30-Apr-2026");
        // The dates are typed as text in the day, short month name, year form instead of being
        // chosen in a picker, and tvSearch sends the doctor and both dates.
        form.findViewById(R.id.tvSearch).performClick();

        // The results fragment only replaces the form after the server answers; on failure the
        // server's requests are printed to show what was asked.
        assertTrue("server saw: " + server.requests(), until(() -> shown(home) instanceof SearchResultFragment));
        // The row count of the results list is what separates this helper's callers: one match for
        // openList's documents, two for the red-flag test's.
        assertTrue(until(() -> rows(shown(home).getView(), R.id.listChilds_documents) == results));
    }

    @Test
    public void advancedSearchByDoctorAndDateRangeShowsTheMatches() throws Exception {
        AppNavigationActivity home = searchFebruaryToApril();
        RecyclerView results = shown(home).getView().findViewById(R.id.listChilds_documents);
        assertEquals("Dr Mehta", ((TextView) results.getChildAt(0).findViewById(R.id.doctor_name)).getText().toString());
    }

    /** The picker writes the dates with English month names whatever the device's language. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "hi-rIN")
    public void advancedSearchByDateWorksOnADeviceInHindi() throws Exception {
        // Same search as above with the device locale set to Hindi (India); it passes only if the
        // English month names in the date texts are still read.
        AppNavigationActivity home = searchFebruaryToApril();
        RecyclerView results = shown(home).getView().findViewById(R.id.listChilds_documents);
        assertEquals("Dr Mehta", ((TextView) results.getChildAt(0).findViewById(R.id.doctor_name)).getText().toString());
    }

    @Test
    public void advancedSearchByTypeShowsThatTypeOnly() throws Exception {
        AppNavigationActivity home = openList();
        home.findViewById(R.id.filter_layout).performClick();
        assertTrue(until(() -> shown(home) instanceof AdvanceSearchFragment));
        View form = shown(home).getView();
        android.widget.Spinner types = form.findViewById(R.id.typeofdocument_spinner);
        // The type spinner fills from the server, so the test waits for it to hold more than one
        // entry before picking.
        assertTrue(until(() -> types.getCount() > 1));
        // Items here are Model_TypeOfDocument, not the editor's DocumentType_Model, so the cast
        // and getter differ from EditTest.
        pick(types, type -> "DISCHARGE SUMMARY".equals(((apps.driefcase.com.model.Model_TypeOfDocument) type).getDocumentType()));
        // No doctor or dates are set, so the type alone narrows the results.
        form.findViewById(R.id.tvSearch).performClick();

        assertTrue("server saw: " + server.requests(), until(() -> shown(home) instanceof SearchResultFragment));
        assertTrue(until(() -> rows(shown(home).getView(), R.id.listChilds_documents) == 1));
        RecyclerView results = shown(home).getView().findViewById(R.id.listChilds_documents);
        // Only the later document has this type, so its doctor is the single result.
        assertEquals("Dr Rao", ((TextView) results.getChildAt(0).findViewById(R.id.doctor_name)).getText().toString());
    }

    @Test
    public void aSearchResultOpensInTheViewer() throws Exception {
        AppNavigationActivity home = searchFebruaryToApril();
        RecyclerView results = shown(home).getView().findViewById(R.id.listChilds_documents);
        // Tapping a result starts DownloadFileService rather than the viewer; Robolectric does not
        // run started services, so the captured intent is run once by hand with start id 1.
        results.getChildAt(0).findViewById(R.id.llDocumentDetail).performClick();
        Robolectric.buildService(DownloadFileService.class, startedService(DownloadFileService.class)).create().startCommand(0, 1);
        // The viewer must be started once that download has run.
        assertNotNull(awaitStarted(home, PdfViewerActivity.class));
    }

    @Test
    public void advancedSearchRefusesAFromDateAfterTheToDate() throws Exception {
        AppNavigationActivity home = openList();
        home.findViewById(R.id.filter_layout).performClick();
        assertTrue(until(() -> shown(home) instanceof AdvanceSearchFragment));
        View form = shown(home).getView();
        ((TextView) form.findViewById(R.id.fromdate)).setText("30-Apr-2026");
        ((TextView) form.findViewById(R.id.todate)).setText("01-Feb-2026");
        form.findViewById(R.id.tvSearch).performClick();
        // A from date after the to date is refused on the device with a toast, and the form stays
        // in front without a search.
        assertEquals(home.getString(R.string.From_date_should_not_be_greater_than_to_date), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof AdvanceSearchFragment);
    }

    @Test
    public void aDocumentStillInProcessIsMarkedSo() throws Exception {
        AppNavigationActivity home = openHome("9876500022").get();
        // No type, no doctor and the date text NA, as the server would hold for a document not yet
        // read.
        String id = addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", PDF, "", "NA", "");
        com.google.gson.JsonObject inProcess = new com.google.gson.JsonObject();
        // CTStatus 3 is set on the server before the list loads; this test expects the list to
        // show that value as in process.
        inProcess.addProperty("CTStatus", 3);
        server.store().update("documents", id, inProcess);
        showList(home, 1);
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // For such a document the hospital-name slot carries the in-process text instead of a
        // hospital.
        assertEquals(home.getString(R.string.in_process),
                ((TextView) list.getChildAt(0).findViewById(R.id.hospital_name)).getText().toString());
    }

    @Test
    public void aSearchResultMarkedAsErrorGoesBackWithTheUsersNote() throws Exception {
        AppNavigationActivity home = searchFebruaryToApril();
        View results = shown(home).getView();
        ((RecyclerView) results.findViewById(R.id.listChilds_documents)).getChildAt(0).findViewById(R.id.icon1).performClick();
        results.findViewById(R.id.unshare_container).performClick();
        // The note dialog appears only after a server round trip, so the test waits until the
        // latest dialog is one with the note field.
        assertTrue("server saw: " + server.requests(), until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_notificationtext) != null));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.txt_notificationtext)).setText("wrong patient");
        note.findViewById(R.id.tv_send).performClick();
        // The search helper returns no ids, so the document is found in the store by its doctor.
        String id = server.store().find("documents", "DoctorName", "Dr Mehta").get(0).get("DocumentId").getAsString();
        assertTrue("server saw: " + server.requests(), until(() -> "wrong patient".equals(server.store().get("documents", id).get("ErrorText").getAsString())));
        // Marking as error stores the note in ErrorText and sets CTStatus to 2, the value the
        // red-flag test below sets by hand.
        assertEquals(2, server.store().get("documents", id).get("CTStatus").getAsInt());
    }

    /** The Bookmarks tab lists the bookmarked document only (besides the list's ad slot). */
    @Test
    public void theBookmarksTabShowsTheBookmarkedDocumentOnly() throws Exception {
        AppNavigationActivity home = openHome("9876500033").get();
        String userId = DriefCaseApplication.getAppUserId();
        addDocument(userId, "a.pdf", PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        com.google.gson.JsonObject bookmarked = new com.google.gson.JsonObject();
        bookmarked.addProperty("IsEasyAccess", true);
        // Only the second document is bookmarked, directly on the server through IsEasyAccess.
        server.store().update("documents", addDocument(userId, "b.pdf", PDF, "LAB REPORT", "2026-06-10", "Dr Rao"), bookmarked);
        showList(home, 2);
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // Waits on the doctor in row 0 rather than a count, since the list first shows both
        // documents before the tab's content replaces them.
        assertTrue(until(() -> list.getChildCount() > 0 && "Dr Rao".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.doctor_name)).getText().toString())));
        // Rows of type Ad are the ad slot, not documents, so they are left out before counting.
        assertEquals(1, ((DocumentsListAdapter) list.getAdapter()).getDisplayedDocuments().stream()
                .filter(d -> !"Ad".equals(((apps.driefcase.com.model.DocumentListChildModel) d).getDocumentType())).count());
    }

    /** In the search results only the document marked as error shows the red flag, also once that one is deleted. */
    @Test
    public void onlyADocumentMarkedAsErrorShowsTheRedFlagInTheResults() throws Exception {
        AppNavigationActivity home = openHome("9876500073").get();
        String userId = DriefCaseApplication.getAppUserId();
        com.google.gson.JsonObject markedAsError = new com.google.gson.JsonObject();
        markedAsError.addProperty("CTStatus", 2);
        // Only this document gets CTStatus 2, the error mark; both documents' dates lie within the
        // search range, so both come back.
        server.store().update("documents", addDocument(userId, "a.pdf", PDF, "PRESCRIPTIONS", "2026-04-20", "Dr Mehta"), markedAsError);
        addDocument(userId, "b.pdf", PDF, "LAB REPORT", "2026-03-01", "Dr Rao");
        showList(home, 2);
        // Reuses the search helper on this user's own two documents and expects both as results.
        searchFebruaryToApril(home, 2);

        View results = shown(home).getView();
        RecyclerView list = results.findViewById(R.id.listChilds_documents);
        // Each row is judged by its doctor rather than its position, so the check holds whatever
        // order the results come in.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean marked = "Dr Mehta".equals(((TextView) row.findViewById(R.id.doctor_name)).getText().toString());
            assertEquals(marked ? View.VISIBLE : View.GONE, row.findViewById(R.id.iconRedFlag).getVisibility());
        }

        // Deletes the result in row 0 through its actions and confirms in the alert.
        list.getChildAt(0).findViewById(R.id.icon1).performClick();
        results.findViewById(R.id.delete_container).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the adapter's count and the laid-out children to drop to one, so row 0
        // afterwards is the remaining document.
        assertTrue("server saw: " + server.requests(), until(() -> rows(results, R.id.listChilds_documents) == 1 && list.getChildCount() == 1));
        assertEquals("Dr Rao", ((TextView) list.getChildAt(0).findViewById(R.id.doctor_name)).getText().toString());
        // The red flag must not carry over to the row that now sits where the deleted one was.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iconRedFlag).getVisibility());
    }
}
