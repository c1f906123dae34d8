/*
 * Drives the document list's per-row actions end to end: each test signs in with its own mobile
 * number, puts one document on the test server, shows the list and then uses a row's more-actions
 * sheet, checkbox or bookmark icon. Results are checked on the server's stored document record
 * rather than on the screen. The checks wait with until because the app's requests finish after
 * the click returns. The helpers must run first: openListWithOneDocument sets documentId, which
 * every assertion then reads back from the server store.
 */
package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.EditDocDialogActivity;
import apps.driefcase.com.model.DocumentType_Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A document's more-actions sheet (edit, delete) and the list's tag action. */
public class EditTest extends DocsTest {

    /**
     * Server id of the one document the current test added; openListWithOneDocument sets it and
     * each assertion reads the record back under it.
     */
    private String documentId;

    /**
     * Returns the home screen only once its list shows exactly one row, so getChildAt(0) in the
     * callers is this document; the doctor name and date given here are what the edit tests later
     * compare against.
     */
    private AppNavigationActivity openListWithOneDocument(String mobile) throws Exception {
        AppNavigationActivity home = openHome(mobile).get();
        documentId = addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);
        return home;
    }

    /** Opens the row's more-actions sheet and taps one of its actions. */
    private static void moreAction(AppNavigationActivity home, int action) {
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // Row 0 is the only row, since openListWithOneDocument waited for a count of one.
        list.getChildAt(0).findViewById(R.id.iconMore).performClick();
        // The sheet is the latest dialog shown, so the action id is looked up in that dialog
        // rather than in the activity.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /**
     * Edit starts EditDocDialogActivity instead of editing in place; Robolectric only records
     * started activities, so the captured intent is built and set up by hand to get a live editor.
     */
    private EditDocDialogActivity openEditor(AppNavigationActivity home) throws Exception {
        moreAction(home, R.id.edit_document);
        Intent edit = awaitStarted(home, EditDocDialogActivity.class);
        assertNotNull(edit);
        return Robolectric.buildActivity(EditDocDialogActivity.class, edit).setup().get();
    }

    @Test
    public void editedDetailsAreSavedOnTheServer() throws Exception {
        AppNavigationActivity home = openListWithOneDocument("9876500005");
        // The list keeps the service's document types on the device once it has shown the documents.
        assertTrue(until(() -> DriefCaseApplication.getAppStorage().getDocumentTypes().size() > 1));
        EditDocDialogActivity editor = openEditor(home);
        // The server holds the date as year-month-day and the editor shows it as day, short month
        // name, year, so this checks that conversion.
        assertEquals("01-Mar-2026", ((EditText) editor.findViewById(R.id.edt_documentdate)).getText().toString());
        ((EditText) editor.findViewById(R.id.edt_doctorName)).setText("Dr Kapoor");
        ((EditText) editor.findViewById(R.id.edt_labName)).setText("North Lab");
        Spinner types = editor.findViewById(R.id.doctype_spinner);
        // The spinner's items are DocumentType_Model objects, so the predicate casts each one and
        // compares its document type.
        pick(types, type -> "DISCHARGE SUMMARY".equals(((DocumentType_Model) type).getDocType()));
        editor.findViewById(R.id.tv_send).performClick();

        // Only the doctor name is awaited; the lab, type and date are then read at once, on the
        // expectation that the same save wrote them all.
        assertTrue("server saw: " + server.requests(),
                until(() -> "Dr Kapoor".equals(server.store().get("documents", documentId).get("DoctorName").getAsString())));
        assertEquals("North Lab", server.store().get("documents", documentId).get("LabName").getAsString());
        assertEquals("DISCHARGE SUMMARY", server.store().get("documents", documentId).get("DocumentType").getAsString());
        // The date field was not touched, so it must reach the server in the year-month-day form,
        // not in the display form the editor showed.
        assertEquals("2026-03-01", server.store().get("documents", documentId).get("DocumentDate").getAsString());
    }

    @Test
    public void editWithoutDoctorNameIsRefused() throws Exception {
        EditDocDialogActivity editor = openEditor(openListWithOneDocument("9876500006"));
        ((EditText) editor.findViewById(R.id.edt_doctorName)).setText("");
        // With the doctor name cleared, tv_send is refused on the device with a toast.
        editor.findViewById(R.id.tv_send).performClick();
        assertEquals(editor.getString(R.string.Please_enter_doctor_name), ShadowToast.getTextOfLatestToast());
        // The record still holds the doctor name from setup, so no update reached the server.
        assertEquals("Dr Mehta", server.store().get("documents", documentId).get("DoctorName").getAsString());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheDocument() throws Exception {
        AppNavigationActivity home = openListWithOneDocument("9876500007");
        moreAction(home, R.id.delete_document);
        // Delete asks first; the alert's positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is a flag: the record stays in the store with IsDeleted set to true.
        assertTrue("server saw: " + server.requests(),
                until(() -> server.store().get("documents", documentId).get("IsDeleted").getAsBoolean()));
    }

    @Test
    public void tagsOfTheSelectedDocumentAreSaved() throws Exception {
        AppNavigationActivity home = openListWithOneDocument("9876500008");
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_documents)).setChecked(true);
        home.findViewById(R.id.icTag).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.txt_notificationtext)).setText("diabetes");
        tags.findViewById(R.id.tv_send).performClick();
        // Checked with contains, so the test does not depend on how the saved tags string is
        // separated or trimmed.
        assertTrue("server saw: " + server.requests(),
                until(() -> server.store().get("documents", documentId).get("Tags").getAsString().contains("diabetes")));
    }

    /** The tag dialog starts from the document's tags ("fever, "); sent as they are, they stay as they were. */
    @Test
    public void tagsSentAsTheDialogShowsThemStayAsTheyWere() throws Exception {
        AppNavigationActivity home = openListWithOneDocument("9876500019");
        com.google.gson.JsonObject tagged = new com.google.gson.JsonObject();
        tagged.addProperty("Tags", "fever, lab");
        // Gives the record two tags on the server before the dialog opens, so the dialog has tags
        // to start from.
        server.store().update("documents", documentId, tagged);
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_documents)).setChecked(true);
        home.findViewById(R.id.icTag).performClick();
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.txt_notificationtext);
        // The pre-fill joins the two tags with comma and space and ends with one more separator,
        // ready for a new tag.
        assertTrue(until(() -> "fever, lab, ".equals(field.getText().toString())));
        // UpdatedAt is kept so the test can wait for the save itself, since the Tags value is
        // expected not to change and could not show that it happened.
        String before = server.store().get("documents", documentId).get("UpdatedAt").getAsString();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        assertTrue(until(() -> !before.equals(server.store().get("documents", documentId).get("UpdatedAt").getAsString())));
        // The trailing separator of the pre-fill is not stored: sending the text unchanged leaves
        // the original two tags.
        assertEquals("fever, lab", server.store().get("documents", documentId).get("Tags").getAsString());
    }

    @Test
    public void bookmarkIconBookmarksTheDocument() throws Exception {
        AppNavigationActivity home = openListWithOneDocument("9876500018");
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // The bookmark icon acts on its row directly, with no selection and no confirming dialog.
        list.getChildAt(0).findViewById(R.id.iconBookmark).performClick();
        assertTrue("server saw: " + server.requests(),
                until(() -> server.store().get("documents", documentId).get("IsEasyAccess").getAsBoolean()));
    }
}
