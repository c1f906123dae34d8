/*
 * Checks that tapping a document in the home list fetches it and starts the viewer that fits its
 * kind, through the DocsTest helpers and the test server. Each test seeds one document for the
 * signed-in user with addDocument and calls showList with a count of one. It then clicks the row,
 * either itself or through openDocument, and checks the intent that was started. Most tests then
 * build the started activity from that intent and poll with until until its pager or list shows
 * the content. The offline test switches the shadowed network off and on around two taps.
 */
package apps.driefcase.com.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.PdfViewerActivity;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tapping a document in the list downloads it (S3 stand-in, kept encrypted) and opens the viewer for its kind. */
public class ViewTest extends DocsTest {

    @Test
    public void pdfDocumentOpensInThePdfViewerWithItsPage() throws Exception {
        AppNavigationActivity home = openHome("9876500003").get();
        // A blank one-page PDF built in memory with PdfBox, so the viewer's page count can be
        // checked against exactly one.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Try-with-resources closes the PDDocument once save has written its bytes into the
        // stream.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        addDocument(DriefCaseApplication.getAppUserId(), "scan.pdf", pdf.toByteArray(), "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);

        // The intent may be null when no viewer was started; the assert message then carries every
        // request the server recorded, to help with diagnosis.
        Intent viewer = openDocument(home, PdfViewerActivity.class);
        assertNotNull("viewer opened; server saw: " + server.requests(), viewer);
        // Kept on the device encrypted; the viewer reads the copy it decrypts with the stored key.
        byte[] kept = java.nio.file.Files.readAllBytes(new java.io.File(viewer.getStringExtra("pdfFilePath")).toPath());
        // The stored file must differ byte for byte from the PDF that was uploaded.
        assertTrue(!java.util.Arrays.equals(pdf.toByteArray(), kept));
        // Starts the viewer from the captured intent, the way the system would, so it reads the
        // same "pdfFilePath" extra.
        PdfViewerActivity pdfViewer = Robolectric.buildActivity(PdfViewerActivity.class, viewer).setup().get();
        RecyclerView pages = pdfViewer.findViewById(R.id.pdfView);
        // One adapter item matches the single page added above; until polls because the adapter is
        // set after the file has been read.
        assertTrue(until(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 1));
    }

    /** Offline, a tap on a document not yet on the device says so and leaves the list usable; back online it opens. */
    @Test
    public void aDocumentTappedOfflineOpensOnceBackOnline() throws Exception {
        AppNavigationActivity home = openHome("9876500035").get();
        // Reuses ListTest's PDF bytes, since this test only cares whether the viewer opens, not
        // what it shows.
        addDocument(DriefCaseApplication.getAppUserId(), "scan.pdf", ListTest.PDF, "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so the same object can be restored later to go back
        // online.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is how the shadowed ConnectivityManager reports that the device is
        // offline.
        shadowOf(network).setActiveNetworkInfo(null);
        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // The row is clicked directly rather than through openDocument, because no viewer is
        // expected to start while offline.
        list.getChildAt(0).findViewById(R.id.llDocumentDetail).performClick();
        until(() -> true);
        assertEquals(home.getString(R.string.alert_network_error), ShadowToast.getTextOfLatestToast());
        // A null dialog from unnamed.LoaderManager means the progress loader was dismissed after
        // the failure, so the list is not left blocked.
        assertNull("the loader is gone", unnamed.LoaderManager.getDialog(home));

        // Restores the saved network before the same document is tapped again through
        // openDocument.
        shadowOf(network).setActiveNetworkInfo(online);
        Intent viewer = openDocument(home, PdfViewerActivity.class);
        assertNotNull("viewer opened; server saw: " + server.requests(), viewer);
    }

    @Test
    public void imageDocumentOpensInTheImageViewer() throws Exception {
        AppNavigationActivity home = openHome("9876500004").get();
        // A 20×20 ARGB bitmap compressed to PNG gives a valid image file; PNG ignores the quality
        // value of 100.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        addDocument(DriefCaseApplication.getAppUserId(), "page.png", png.toByteArray(), "PRESCRIPTIONS", "2026-03-01", "Dr Mehta");
        showList(home, 1);

        Intent viewer = openDocument(home, DisplayImages.class);
        assertNotNull("viewer opened; server saw: " + server.requests(), viewer);
        DisplayImages images = Robolectric.buildActivity(DisplayImages.class, viewer).setup().get();
        ViewPager pager = images.findViewById(R.id.pager);
        // A pager count of one matches the single image that was uploaded.
        assertTrue(until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
    }

    @Test
    public void videoDocumentPlaysFromASignedS3Address() throws Exception {
        AppNavigationActivity home = openHome("9876500017").get();
        String userId = DriefCaseApplication.getAppUserId();
        // The id that addDocument returns is used to patch the stored record before the list loads
        // it.
        String id = addDocument(userId, "clip.mp4", new byte[]{0, 0, 0, 24}, "WELLNESS RECORD", "2026-03-01", "Dr Mehta");
        com.google.gson.JsonObject media = new com.google.gson.JsonObject();
        // With CTStatus set to 6 on the record, the tap below starts PlayMediaFileActivity instead
        // of a document viewer.
        media.addProperty("CTStatus", 6);
        server.store().update("documents", id, media);
        showList(home, 1);

        RecyclerView list = home.findViewById(R.id.rv_DocumentList);
        // Clicked directly because the activity to wait for is the player, not one of
        // openDocument's viewers.
        list.getChildAt(0).findViewById(R.id.llDocumentDetail).performClick();
        Intent player = awaitStarted(home, apps.driefcase.com.activity.PlayMediaFileActivity.class);
        assertNotNull("player opened; server saw: " + server.requests(), player);
        android.widget.VideoView video = Robolectric.buildActivity(apps.driefcase.com.activity.PlayMediaFileActivity.class, player)
                .setup().get().findViewById(R.id.videoView);
        // A one-element array lets the lambda keep the URI it reads, because a lambda cannot
        // assign a captured local variable.
        String[] address = new String[1];
        assertTrue(until(() -> (address[0] = shadowOf(video).getVideoURIString()) != null));
        // The address must start with the server's base URL, the "/driefcase-docs/" bucket path,
        // the user id and the file name, and then a query string; the next check requires a
        // Signature parameter in it.
        assertTrue(address[0], address[0].startsWith(server.baseUrl() + "/driefcase-docs/" + userId + "/clip.mp4?"));
        assertTrue(address[0], address[0].contains("Signature="));
    }
}
