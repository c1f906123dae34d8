/*
 * Tests sharing from the document list: as a link to another user's email, as an attachment
 * through the system chooser, and the receiving side under Shared with me. Users, documents and
 * shares live in the test server's store. Attachment helpers select rows, tap Share and the share
 * type, run DownloadFileService by hand because Robolectric only records started services, and
 * then read the chooser intent the activity started. Receiving-side tests post a share straight to
 * the server's share endpoint, add menu entries and open SharedWithMeFragment, waiting on its
 * expandable list's adapter.
 */
package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.service.DownloadFileService;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a document by link with another user, and what the receiver sees under "Shared with me". */
public class SharingTest extends DocsTest {

    /**
     * Stores a user that shares can be addressed to by email; the caller picks the id and gets it
     * back unchanged to compare with a share's SharedWithUserId.
     */
    private String addUser(String id, String firstName, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", id);
        user.addProperty("FirstName", firstName);
        user.addProperty("LastName", "Iyer");
        user.addProperty("Email", email);
        server.store().put("users", user);
        return id;
    }

    /** Selects the first document, taps Share, Share as a link, enters the email with full access and confirms. */
    private static Dialog shareFirstDocument(AppNavigationActivity home, String email) {
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_documents)).setChecked(true);
        home.findViewById(R.id.icShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_as_link).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Full access is chosen before the email is typed; btnsave then checks the email and, when
        // it passes, asks for confirmation in an alert.
        form.findViewById(R.id.checkfull_access).performClick();
        ((EditText) form.findViewById(R.id.txt_notificationtext)).setText(email);
        form.findViewById(R.id.btnsave).performClick();
        // The form is returned so callers can read its warning field.
        return form;
    }

    @Test
    public void shareAsLinkGivesTheOtherUserAccess() throws Exception {
        AppNavigationActivity home = openHome("9876500010").get();
        String documentId = addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        String ravi = addUser("user-ravi", "Ravi", "ravi@example.org");
        showList(home, 1);

        shareFirstDocument(home, "ravi@example.org");
        // Confirms in the alert that btnsave opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The share is found in the store by DocumentId once the request has been handled.
        assertTrue("server saw: " + server.requests(), until(() -> !server.store().find("shares", "DocumentId", documentId).isEmpty()));
        List<JsonObject> shares = server.store().find("shares", "DocumentId", documentId);
        // The share points at the receiving user by id, looked up from the email.
        assertEquals(ravi, shares.get(0).get("SharedWithUserId").getAsString());
    }

    @Test
    public void invalidEmailIsRefusedBeforeSharing() throws Exception {
        AppNavigationActivity home = openHome("9876500011").get();
        addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);

        Dialog form = shareFirstDocument(home, "ravi-at-example");
        TextView warning = form.findViewById(R.id.enterEmailWarning);
        // An email without an at sign shows the inline warning on the form.
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(home.getString(R.string.Please_enter_valid_Email_ID), warning.getText().toString());
        // No share record is written, so the refusal happens on the device.
        assertTrue(server.store().list("shares").isEmpty());
    }

    @Test
    public void shareWithAnUnknownEmailShowsTheServersMessage() throws Exception {
        AppNavigationActivity home = openHome("9876500019").get();
        addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);

        shareFirstDocument(home, "nobody@example.org");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For an email no user has, the server's message is shown in an alert; the test waits for
        // the request to have gone out and for that alert.
        assertTrue(until(() -> server.requests().toString().contains("/share_document_link")
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("No DRiefcase user")));
        assertTrue(server.store().list("shares").isEmpty());
    }

    /** Selects the first document, taps Share, Share as an attachment, and returns the app chooser that opens. */
    private Intent shareFirstAsAttachment(AppNavigationActivity home, boolean download) throws Exception {
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        CheckBox box = list.getChildAt(0).findViewById(R.id.checkbox_documents);
        // Clicks only when unchecked, since performClick toggles and a second share would
        // otherwise uncheck the row the first one left checked.
        if (!box.isChecked()) {
            box.performClick();
        }
        home.findViewById(R.id.icShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_as_an_attachment).performClick();
        if (download) {
            // The service is run only when the file still has to be fetched; a repeat share passes
            // false because the first one already downloaded the copy.
            Robolectric.buildService(DownloadFileService.class, startedService(DownloadFileService.class)).create().startCommand(0, 1);
        }
        Intent[] chooser = new Intent[1];
        // Reads started activities one by one until one is the chooser; until's result is not
        // checked, so callers test the returned intent themselves.
        until(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        return chooser[0];
    }

    /** An in-process document shared as an attachment again is shared from the copy the first share downloaded. */
    @Test
    public void shareAsAttachmentAgainSharesTheDownloadedCopy() throws Exception {
        AppNavigationActivity home = openHome("9876500027").get();
        String documentId = addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        JsonObject inProcess = new JsonObject();
        // Sets the CTStatus value this test uses for an in-process document, before the list
        // loads.
        inProcess.addProperty("CTStatus", 4);
        server.store().update("documents", documentId, inProcess);
        showList(home, 1);

        assertNotNull("server saw: " + server.requests(), shareFirstAsAttachment(home, true));
        // The repeat share runs no download and must still reach the chooser.
        Intent chooser = shareFirstAsAttachment(home, false);
        assertNotNull(chooser);
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Exactly one stream for the one document: the downloaded copy, not a second one.
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** Ravi shares a document with the signed-in user, who opens Shared with me from the menu. */
    private android.widget.ExpandableListView openSharedWithMe(AppNavigationActivity home) throws Exception {
        String ravi = addUser("user-ravi", "Ravi", "ravi@example.org");
        String documentId = addDocument(ravi, "r.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Shah");
        // A JSON body with the sharer's UserId, the email the signed-in user is taken to have, and
        // a DocumentList of the shared ids.
        String share = "{\"UserId\":\"" + ravi + "\",\"ShareToEmail\":\"asha@example.org\",\"DocumentList\":[{\"DocumentId\":\""
                + documentId + "\"}]}";
        // Posted straight to the server, as the sharing user would, without going through the app.
        send("POST", "/share_document_link", share.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        addMenu("sharedwithme", "Shared with me", 1);
        addMenu("settings", "Settings", 2); // the menu never shows its last item
        // The menu entries come from the server, so the screen can be tapped to only after they
        // are added.
        tapMenu(home, "Shared with me");
        assertTrue(until(() -> shown(home) instanceof unnamed.SharedWithMeFragment));
        android.widget.ExpandableListView sharers = shown(home).getView().findViewById(R.id.exp_list);
        // One group for the one sharer, with one child for that sharer's documents.
        assertTrue("server saw: " + server.requests(), until(() -> sharers.getExpandableListAdapter() != null
                && sharers.getExpandableListAdapter().getGroupCount() == 1
                && sharers.getExpandableListAdapter().getChildrenCount(0) == 1));
        return sharers;
    }

    @Test
    public void sharedWithMeListsTheSharerAndTheirDocument() throws Exception {
        AppNavigationActivity home = openHome("9876500012").get();
        android.widget.ExpandableListView sharers = openSharedWithMe(home);
        // getGroupView is called directly to read the header the adapter builds, without waiting
        // for the list to lay it out.
        View group = sharers.getExpandableListAdapter().getGroupView(0, true, null, sharers);
        assertTrue(((TextView) group.findViewById(R.id.group_name)).getText().toString().contains("Ravi"));
    }

    @Test
    public void removingASharedDocumentEndsTheShare() throws Exception {
        AppNavigationActivity home = openHome("9876500016").get();
        android.widget.ExpandableListView sharers = openSharedWithMe(home);
        // The child view holds the nested list of the sharer's documents.
        View child = sharers.getExpandableListAdapter().getChildView(0, 0, true, null, sharers);
        android.widget.ListView documents = child.findViewById(R.id.listChilds_documents);
        // An expanded group's header loads its documents into the child list.
        sharers.getExpandableListAdapter().getGroupView(0, true, null, sharers);
        assertTrue(until(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 1));
        // Remove reads the rows of the latest load, which a second load may have bound to another child list.
        View row = unnamed.SelectionHolder.selection.getView(0, null, documents);
        ((CheckBox) row.findViewById(R.id.serach_checkbox)).setChecked(true);
        shown(home).getView().findViewById(R.id.icDelete).performClick();
        // Remove asks first; confirming sends the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The share record stays in the store with Revoked set to true.
        assertTrue("server saw: " + server.requests(), until(() -> server.store().list("shares").get(0).get("Revoked").getAsBoolean()));
    }

    /** Taps Remove for the one shared document and waits for the screen to say nothing is shared any more. */
    private void removeTheOnlySharedDocument(AppNavigationActivity home, android.widget.ExpandableListView sharers) throws Exception {
        View child = sharers.getExpandableListAdapter().getChildView(0, 0, true, null, sharers);
        android.widget.ListView documents = child.findViewById(R.id.listChilds_documents);
        // As in the test above, building the expanded group's header is what loads the documents.
        sharers.getExpandableListAdapter().getGroupView(0, true, null, sharers);
        assertTrue(until(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 1));
        ((CheckBox) unnamed.SelectionHolder.selection.getView(0, null, documents).findViewById(R.id.serach_checkbox)).setChecked(true);
        shown(home).getView().findViewById(R.id.icDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tvNoSharedRecord becoming visible shows the last share is gone.
        View none = shown(home).getView().findViewById(R.id.tvNoSharedRecord);
        assertTrue("server saw: " + server.requests(), until(() -> none.getVisibility() == View.VISIBLE));
    }

    /** Once nothing is shared any more, a new share from Ravi shows again when the user comes back to the screen. */
    @Test
    public void aNewShareShowsAfterTheLastOneWasRemoved() throws Exception {
        // The controller is kept so the activity can be paused and resumed after the new share.
        org.robolectric.android.controller.ActivityController<AppNavigationActivity> screen = openHome("9876500071");
        AppNavigationActivity home = screen.get();
        removeTheOnlySharedDocument(home, openSharedWithMe(home));

        // A second document from the same sharer, whose user record openSharedWithMe already
        // added.
        String documentId = addDocument("user-ravi", "s.pdf", ListTest.PDF, "LAB REPORT", "2026-04-01", "Dr Shah");
        send("POST", "/share_document_link", ("{\"UserId\":\"user-ravi\",\"ShareToEmail\":\"asha@example.org\",\"DocumentList\":[{\"DocumentId\":\""
                + documentId + "\"}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Pausing and resuming stands for leaving and coming back; the screen is expected to load
        // the shares again then.
        screen.pause().resume();
        View list = shown(home).getView().findViewById(R.id.exp_list);
        // exp_list must be visible again with one group, and the empty message hidden.
        assertTrue("server saw: " + server.requests(), until(() -> list.getVisibility() == View.VISIBLE
                && ((android.widget.ExpandableListView) list).getExpandableListAdapter().getGroupCount() == 1));
        assertEquals(View.GONE, shown(home).getView().findViewById(R.id.tvNoSharedRecord).getVisibility());
    }

    /** Once nothing is shared any more, Shared with me opened offline does not list the sharer from the device's copy. */
    @Test
    public void offlineSharedWithMeNoLongerListsARemovedSharer() throws Exception {
        AppNavigationActivity home = openHome("9876500072").get();
        removeTheOnlySharedDocument(home, openSharedWithMe(home));

        android.net.ConnectivityManager network = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // Clearing the active network info makes the device look offline, so the screen must work
        // from what it kept on the device.
        shadowOf(network).setActiveNetworkInfo(null);
        // The fragment in front before the tap is kept so the wait below can tell the newly opened
        // one apart from it.
        androidx.fragment.app.Fragment before = shown(home);
        tapMenu(home, "Shared with me");
        assertTrue(until(() -> shown(home) instanceof unnamed.SharedWithMeFragment && shown(home) != before));
        android.widget.ExpandableListView sharers = shown(home).getView().findViewById(R.id.exp_list);
        until(() -> true);
        // Either no adapter or an empty one passes, since both mean the removed sharer is not
        // listed.
        assertTrue(sharers.getExpandableListAdapter() == null || sharers.getExpandableListAdapter().getGroupCount() == 0);
    }

    /** Selects every document, taps Share, Share as an attachment, runs the given number of downloads and returns the app chooser that opens, or null. */
    private Intent shareAllAsAttachment(AppNavigationActivity home, int downloads) throws Exception {
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // Checks every laid-out row, clicking only unchecked boxes so a repeated call keeps them
        // all selected.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox_documents);
            if (!box.isChecked()) {
                box.performClick();
            }
        }
        home.findViewById(R.id.icShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_as_an_attachment).performClick();
        // One run per file to fetch; zero for a repeat share whose copies already exist.
        for (int i = 0; i < downloads; i++) {
            Robolectric.buildService(DownloadFileService.class, startedService(DownloadFileService.class)).create().startCommand(0, 1);
        }
        Intent[] chooser = new Intent[1];
        until(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        return chooser[0];
    }

    /** Two documents shared as attachments twice: the second share sends each document once, as it is, not the first share's copies again. */
    @Test
    public void shareAsAttachmentAgainOfTwoDocumentsSharesEachOnce() throws Exception {
        AppNavigationActivity home = openHome("9876500028").get();
        addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        addDocument(DriefCaseApplication.getAppUserId(), "b.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-02", "Dr Mehta");
        showList(home, 2);

        assertNotNull("server saw: " + server.requests(), shareAllAsAttachment(home, 2));
        Intent chooser = shareAllAsAttachment(home, 0);
        assertNotNull(chooser);
        // The chooser's send intent must carry one stream per document.
        List<android.net.Uri> streams = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        for (android.net.Uri stream : streams) {
            // Each file name ends in -dec.pdf exactly once; a -dec-dec name would mean the second
            // share took the first share's output as its input.
            assertTrue(stream.toString(), stream.getLastPathSegment().endsWith("-dec.pdf") && !stream.getLastPathSegment().contains("-dec-dec"));
        }
    }

    /** A document of two scanned pages shared as an attachment: the share waits for both pages and sends both. */
    @Test
    public void shareAsAttachmentOfATwoPageDocumentSendsBothPages() throws Exception {
        AppNavigationActivity home = openHome("9876500074").get();
        String userId = DriefCaseApplication.getAppUserId();
        String documentId = addDocument(userId, "p1.png", ListTest.PDF, "LAB REPORT", "2026-03-01", "Dr Mehta");
        // addDocument uploaded the first page; the second page's bytes are put under the same
        // user's folder.
        send("PUT", "/driefcase-docs/" + userId + "/p2.png", ListTest.PDF);
        JsonObject pages = new JsonObject();
        // DocumentPath becomes a JSON array of both pages' paths, so the one document has two
        // files.
        pages.add("DocumentPath", com.google.gson.JsonParser.parseString("[\"" + userId + "/p1.png\",\"" + userId + "/p2.png\"]"));
        server.store().update("documents", documentId, pages);
        showList(home, 1);

        // Two downloads, one per page, before the chooser can open.
        Intent chooser = shareAllAsAttachment(home, 2);
        assertNotNull("server saw: " + server.requests(), chooser);
        // Both pages are attached to the single share.
        assertEquals(2, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** A document whose download fails is not shared: the user is told, instead of getting an attachment that was never written. */
    @Test
    public void documentThatFailsToDownloadIsNotShared() throws Exception {
        AppNavigationActivity home = openHome("9876500029").get();
        addDocument(DriefCaseApplication.getAppUserId(), "a.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);

        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        list.getChildAt(0).<CheckBox>findViewById(R.id.checkbox_documents).performClick();
        home.findViewById(R.id.icShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_as_an_attachment).performClick();
        // The download intent is taken now and the service run only after the address below has
        // been changed.
        Intent download = startedService(DownloadFileService.class);
        // Binding port 0 gets a free local port; closing it at once leaves an address nothing
        // listens on, and lastPassSerial is pointed there so the download's connection fails.
        java.net.ServerSocket unused = new java.net.ServerSocket(0);
        unused.close();
        DriefCaseApplication.lastPassSerial = "http://127.0.0.1:" + unused.getLocalPort();
        Robolectric.buildService(DownloadFileService.class, download).create().startCommand(0, 1);

        // The failure shows as an alert with the generic something-went-wrong text.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && home.getString(R.string.something_went_wrong).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        Intent started;
        // Drains every activity the home screen started; none may be the chooser.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            assertTrue("nothing is shared", !Intent.ACTION_CHOOSER.equals(started.getAction()));
        }
    }
}
