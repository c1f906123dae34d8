/*
 * Robolectric tests that drive the document upload flow end to end and check the result on the
 * test server's store. The flow runs: the home screen's bottom bar opens CameraViewActivity, a
 * file is picked, Done is tapped, tags are typed, Save is tapped, and UploadDocumentService is run
 * by hand. The helpers chain in a fixed order: save returns the service intent, upload runs that
 * service and returns the stored document, and downloaded opens the stored document again. The
 * fields home, sent and leaveApp are set by one helper and read by the next, and the static
 * DriefCaseApplication.contactList holds the paths of the files each screen has picked.
 */
package apps.driefcase.com.docs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.Camera2StandIn;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CameraViewActivity;
import apps.driefcase.com.activity.DeepLinkHandlerActivity;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.activity.ScanActivity;
import apps.driefcase.com.service.UploadDocumentService;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Upload: files picked on the camera screen (bottom bar Upload), Done, tags and Save; the files reach S3 and a document is registered. */
public class UploadTest extends DocsTest {

    /**
     * Callback that makes the file choice on a camera screen; save runs it after the screen is set
     * up and before it waits for the Done button.
     */
    interface Pick {
        void on(CameraViewActivity camera) throws Exception;
    }

    /**
     * Writes the bytes to a file in the app's cache directory, replacing any file of the same
     * name; try-with-resources closes the stream even when the write fails.
     */
    private static File file(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * Encodes a blank 40x40 ARGB bitmap at quality 90, so the app gets real image bytes it can
     * decode; PNG output ignores the quality value.
     */
    private static byte[] image(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /** The user picks a file where the camera screen asked for one (the picker answers with it). */
    private static void answerPicker(CameraViewActivity camera, File picked) {
        // Takes the latest startActivityForResult request and answers it with the request's own
        // intent, so the screen's onActivityResult sees the request code it sent; if nothing was
        // started, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * Set by save and by a test that opens the camera itself; downloaded and the notification test
     * use it, so they need save or upload to have run first.
     */
    private ActivityController<AppNavigationActivity> home;
    /** The file the upload service puts up (the screen's copy of what was picked or taken). */
    private byte[] sent;
    /** The user leaves the app (the Home key) once Save has started the upload. */
    private boolean leaveApp;

    /** Bottom bar Upload, pick, Done, tags, Save; returns the start of the upload service. */
    private Intent save(String mobile, Pick pick) throws Exception {
        // Every test uses a different mobile number, so no two tests share an account.
        home = openHome(mobile);
        home.get().findViewById(R.id.navUpload).performClick();
        // Robolectric does not launch started activities, so the test takes the camera screen's
        // intent and builds the screen itself, pausing home first as a real screen change would.
        Intent cameraIntent = awaitStarted(home.get(), CameraViewActivity.class);
        home.pause();
        CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, cameraIntent).setup().get();
        pick.on(camera);
        // Done is waited for rather than clicked at once, because it only becomes visible after
        // the picked file has been handled.
        assertTrue(until(() -> camera.findViewById(R.id.ll_Done).getVisibility() == View.VISIBLE));
        camera.findViewById(R.id.ll_Done).performClick();
        // Done must close the camera screen; home is resumed only after that, as the user would
        // return to it.
        assertTrue(camera.isFinishing());

        home.resume();
        // The tags field only exists once home shows the upload screen; the wait is not asserted,
        // so if the field never appears the cast below fails with a NullPointerException.
        until(() -> home.get().findViewById(R.id.etTags) != null);
        ((EditText) home.get().findViewById(R.id.etTags)).setText("blood report");
        home.get().findViewById(R.id.tvSave).performClick();
        // Only the intent Save asked to start is taken here; the service does no work until upload
        // or a test builds and runs it.
        Intent service = startedService(UploadDocumentService.class);
        // With leaveApp set, home is stopped before the service runs, so the upload finishes with
        // the app in the background.
        if (leaveApp) {
            home.pause().stop();
        }
        // Only the first path in contactList is read, so with two picks sent holds just the first
        // screen copy.
        sent = java.nio.file.Files.readAllBytes(new File((String) DriefCaseApplication.contactList.get(0)).toPath());
        return service;
    }

    /** Save, then the upload service's work; returns the stored document. */
    private JsonObject upload(String mobile, Pick pick) throws Exception {
        // The service is created and given one start command (flags 0, start id 1), as the system
        // would do after Save.
        Intent service = save(mobile, pick);
        Robolectric.buildService(UploadDocumentService.class, service).create().startCommand(0, 1);
        // The failure message lists the requests the server received, to show how far the upload
        // got.
        assertTrue("server saw: " + server.requests(), until(() -> !server.store().list("documents").isEmpty()));
        List<JsonObject> documents = server.store().list("documents");
        assertEquals(1, documents.size());
        assertEquals("blood report", documents.get(0).get("Tags").getAsString());
        // The S3 key is the app user id, a slash and the stored DocumentName; for user id u1 and
        // name a.png the key is u1/a.png.
        String key = DriefCaseApplication.getAppUserId() + "/" + documents.get(0).get("DocumentName").getAsString();
        assertNotNull("the file is in S3 under " + key, server.store().get("s3", key));
        return documents.get(0);
    }

    /** The uploaded document, from the list, downloaded and opened in its viewer: the copy the viewer decrypts. */
    private byte[] downloaded(JsonObject document, Class<? extends Activity> viewer) throws Exception {
        // The list must show the one uploaded row before a document can be opened from it; the
        // viewer is then built so it downloads and decrypts the file.
        showList(home.get(), 1);
        Robolectric.buildActivity(viewer, openDocument(home.get(), viewer)).setup();
        // Decrypted copies land under files/.DocVault/<user id>/<DocumentId>.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                ".DocVault/" + DriefCaseApplication.getAppUserId() + "/" + document.get("DocumentId").getAsString());
        // A one-slot array carries the listing out of the lambda; listFiles returns null while the
        // folder is missing, so the wait lasts until exactly one file whose name contains -dec
        // exists.
        File[][] decrypted = new File[1][];
        assertTrue(until(() -> (decrypted[0] = folder.listFiles((dir, name) -> name.contains("-dec"))) != null && decrypted[0].length == 1));
        return java.nio.file.Files.readAllBytes(decrypted[0][0].toPath());
    }

    @Test
    public void galleryImageIsUploaded() throws Exception {
        // A PNG picked through the Photo button must keep its .png extension and decrypt to
        // exactly the bytes the service sent.
        File picked = file("report.png", image(Bitmap.CompressFormat.PNG));
        JsonObject document = upload("9876500001", camera -> {
            camera.findViewById(R.id.ll_Photo).performClick();
            answerPicker(camera, picked);
        });
        assertTrue(document.get("DocumentName").getAsString().endsWith(".png"));
        assertArrayEquals(sent, downloaded(document, DisplayImages.class));
    }

    /** An upload that finishes with the app in the background is notified; the notification opens the upload screen. */
    @Test
    public void uploadFinishedInTheBackgroundIsNotified() throws Exception {
        // Must be set before upload, because save reads it right after Save.
        leaveApp = true;
        File picked = file("scan.png", image(Bitmap.CompressFormat.PNG));
        upload("9876500022", camera -> {
            camera.findViewById(R.id.ll_Photo).performClick();
            answerPicker(camera, picked);
        });
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification[] done = new Notification[1];
        // Notifications are searched by title; String.valueOf turns a missing title into the text
        // null, so one without a title never matches.
        assertTrue(until(() -> (done[0] = shadowOf(manager).getAllNotifications().stream().filter(n ->
                "Document Upload Completed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().orElse(null)) != null));
        // Sending the notification's PendingIntent starts DeepLinkHandlerActivity; that activity
        // is built with the started intent, and the AppNavigationActivity it starts in turn is
        // built too, which must end up showing the upload screen.
        done[0].contentIntent.send();
        Intent tap = awaitStarted(home.get(), DeepLinkHandlerActivity.class);
        AppNavigationActivity opened = Robolectric.buildActivity(AppNavigationActivity.class,
                awaitStarted(Robolectric.buildActivity(DeepLinkHandlerActivity.class, tap).setup().get(), AppNavigationActivity.class)).setup().get();
        assertTrue(until(() -> shown(opened) instanceof unnamed.UploadDocumentFragment));
    }

    /** The file storage can't be reached: the upload ends, and its progress notification with it, instead of running for ever. */
    @Test
    public void uploadThatCannotReachTheStorageEnds() throws Exception {
        // The storage address is changed only after save, so Save's own requests still reach the
        // server and only the service's work sees the closed port.
        File picked = file("report.png", image(Bitmap.CompressFormat.PNG));
        Intent service = save("9876500026", camera -> {
            camera.findViewById(R.id.ll_Photo).performClick();
            answerPicker(camera, picked);
        });
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        java.net.ServerSocket unused = new java.net.ServerSocket(0);
        unused.close();
        DriefCaseApplication.lastPassSerial = "http://127.0.0.1:" + unused.getLocalPort();
        // get returns the service instance, which is needed to ask the shadow whether it stopped
        // itself.
        UploadDocumentService upload = Robolectric.buildService(UploadDocumentService.class, service).create().startCommand(0, 1).get();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Passes only when the service called stopSelf and its progress notification has been
        // removed too.
        assertTrue(until(() -> shadowOf(upload).isStoppedBySelf() && shadowOf(manager).getAllNotifications().isEmpty()));
        assertTrue(server.store().list("s3").isEmpty());
    }

    /** Stop while two large PDFs are being sent (the notification shows the upload under way): the uploads are aborted, so neither file reaches the storage. */
    @Test
    public void stoppedUploadOfTwoFilesSendsNeither() throws Exception {
        // Arrays.copyOf pads the PDF bytes with zeros up to 32 << 20 = 33,554,432 bytes (32 MiB),
        // so each file takes long enough to send that a stop can land mid-upload.
        File first = file("first.pdf", java.util.Arrays.copyOf(ListTest.PDF, 32 << 20));
        File second = file("second.pdf", java.util.Arrays.copyOf(ListTest.PDF, 32 << 20));
        Intent service = save("9876500075", camera -> {
            camera.findViewById(R.id.ll_Files).performClick();
            answerPicker(camera, first);
            camera.findViewById(R.id.ll_Files).performClick();
            answerPicker(camera, second);
        });
        // Both picks must be in the list, so the stop below covers two files.
        assertEquals(2, DriefCaseApplication.contactList.size());
        Robolectric.buildService(UploadDocumentService.class, service).create().startCommand(0, 1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getInt returns 0 when a notification has no progress value, so only a progress
        // notification at 10 or more passes.
        assertTrue("the upload is under way", until(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> n.extras.getInt(Notification.EXTRA_PROGRESS) >= 10)));
        // The stop is sent as the local broadcast action StopUploading, through
        // LocalBroadcastManager rather than a system broadcast.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("StopUploading"));
        // The cast throws ClassCastException if the object held by getConnectionHelper is not the
        // upload screen.
        unnamed.UploadDocumentFragment screen = (unnamed.UploadDocumentFragment) DriefCaseApplication.getConnectionHelper();
        assertTrue("the failure is reported", until(() -> screen.retryButton.getVisibility() == View.VISIBLE));
        assertTrue(server.store().list("s3").isEmpty());
    }

    @Test
    public void pdfIsUploaded() throws Exception {
        // The PDF must reach the service byte for byte unchanged, and its decrypted download must
        // match it too.
        File picked = file("discharge.pdf", ListTest.PDF);
        JsonObject document = upload("9876500013", camera -> {
            camera.findViewById(R.id.ll_Files).performClick();
            answerPicker(camera, picked);
        });
        assertTrue(document.get("DocumentName").getAsString().endsWith(".pdf"));
        assertArrayEquals(ListTest.PDF, sent);
        assertArrayEquals(sent, downloaded(document, PdfViewerActivity.class));
    }

    /** A PDF from a provider whose stream hands its bytes over a part at a time (as a cloud or download provider does) is copied whole. */
    @Test
    public void pdfFromAProviderStreamingInPartsIsUploadedWhole() throws Exception {
        // The provider's stream caps both available() and each read at 64 bytes, so a copy that
        // trusts available() or one read gets only the first part; a 1,000-byte file needs 16
        // reads here, and comparing sent with pdf catches a short copy.
        byte[] pdf = blankPdf();
        Uri picked = Uri.parse("content://apps.driefcase.test.documents/document/discharge.pdf");
        upload("9876500041", camera -> {
            // The stream is registered before the Files button is clicked, so it already exists
            // when the screen opens the picked Uri.
            shadowOf(camera.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(pdf) {
                @Override
                public synchronized int available() {
                    return Math.min(super.available(), 64);
                }

                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    return super.read(b, off, Math.min(len, 64));
                }
            });
            camera.findViewById(R.id.ll_Files).performClick();
            // answerPicker only builds file Uris, so the content Uri is handed back here directly.
            ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
            shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        });
        assertArrayEquals(pdf, sent);
    }

    @Test
    @Config(shadows = {Camera2StandIn.Texture.class, Camera2StandIn.Session.class, Camera2StandIn.Photo.class})
    public void cameraPictureIsReviewedAndUploaded() throws Exception {
        // A camera is added and the CAMERA permission granted before upload builds the camera
        // screen, which opens the camera as it starts.
        Camera2StandIn.addCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        JsonObject document = upload("9876500014", camera -> {
            camera.findViewById(R.id.tvTakePhoto).performClick();
            // Each call to getNextStartedActivityForResult removes the entry it returns, so the
            // loop drops entries for other activities until the ScanActivity request shows up.
            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            // The photo goes to the review screen (the home's start of this screen is passed over).
            assertTrue(until(() -> (started[0] = shadowOf(camera).getNextStartedActivityForResult()) != null
                    && ScanActivity.class.getName().equals(started[0].intent.getComponent().getClassName())));
            ShadowActivity.IntentForResult review = started[0];
            // ScanActivity is built from that request, Done is clicked on it, and its own result
            // code and result intent are passed back to the camera screen.
            ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, review.intent).setup();
            scan.get().findViewById(R.id.scanDone).performClick();
            shadowOf(camera).receiveResult(review.intent, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
        });
        // A photo from the camera is stored with a .jpg extension.
        assertTrue(document.get("DocumentName").getAsString().endsWith(".jpg"));
    }

    /** A camera left when the user leaves the screen is closed then, and opened again on return: only the one in use stays open, and it takes the photo. */
    @Test
    @Config(shadows = {Camera2StandIn.Texture.class, Camera2StandIn.Session.class, Camera2StandIn.Photo.class})
    public void cameraOpenedAgainOnReturnLeavesNoOtherOpen() throws Exception {
        Camera2StandIn.addCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        home = openHome("9876500043");
        home.get().findViewById(R.id.navUpload).performClick();
        Intent cameraIntent = awaitStarted(home.get(), CameraViewActivity.class);
        home.pause();
        ActivityController<CameraViewActivity> screen = Robolectric.buildActivity(CameraViewActivity.class, cameraIntent).setup();
        // Pause, stop, restart, start and resume model leaving the screen and coming back to it.
        screen.pause().stop().restart().start().resume();
        until(() -> true);
        // ShadowCameraManager keeps every camera device it created in the private static field
        // createdCameras, read here by reflection; two devices are expected, one from the first
        // start and one from the return.
        java.util.Set<android.hardware.camera2.CameraDevice> opened = org.robolectric.util.ReflectionHelpers.getStaticField(
                org.robolectric.shadows.ShadowCameraManager.class, "createdCameras");
        assertEquals(2, opened.size());
        // createCaptureRequest throws on a closed device, so counting the calls that succeed
        // counts the devices still open, which must be exactly one.
        assertEquals(1, opened.stream().filter(device -> {
            try {
                device.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW);
                return true;
            } catch (Exception closed) {
                return false;
            }
        }).count());
        CameraViewActivity camera = screen.get();
        // The camera opened on return must still take the photo and hand it to ScanActivity.
        camera.findViewById(R.id.tvTakePhoto).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(until(() -> (started[0] = shadowOf(camera).getNextStartedActivityForResult()) != null
                && ScanActivity.class.getName().equals(started[0].intent.getComponent().getClassName())));
    }

    /** A picked gallery image joins the screen's list on the screen's own thread, where the list is told of it, not on the thread that decodes it. */
    @Test
    public void galleryImageJoinsTheListOnTheScreensThread() throws Exception {
        File picked = file("report.png", image(Bitmap.CompressFormat.PNG));
        List<Runnable> decoding = new java.util.ArrayList<>();
        save("9876500042", camera -> {
            // AsyncTask work is collected in decoding instead of being run; passing null
            // afterwards restores the normal executor.
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(decoding::add);
            camera.findViewById(R.id.ll_Photo).performClick();
            answerPicker(camera, picked);
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
            // The collected tasks run on a separate thread, and join waits for them; anything they
            // post to the main looper has not run yet, because this test runs on that thread.
            Thread background = new Thread(() -> decoding.forEach(Runnable::run));
            background.start();
            background.join();
            // Decoded and saved, and the screen's thread has not had its turn: the list is as it was last told.
            assertEquals(0, rows(camera.getWindow().getDecorView(), R.id.rv_ImgList));
        });
        // After Done and Save the one decoded image is in the list once.
        assertEquals(1, DriefCaseApplication.contactList.size());
    }

    @Test
    public void saveWithoutFilesAsksForADocument() throws Exception {
        AppNavigationActivity home = openHome("9876500015").get();
        // The upload screen is opened directly, so Save is clicked with no file picked.
        home.openUploadScreen();
        until(() -> home.findViewById(R.id.tvSave) != null);
        home.findViewById(R.id.tvSave).performClick();
        assertEquals(home.getString(R.string.please_select_atleast_one_document_to_upload), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("documents").isEmpty());
    }

    /** The chat's upload screen (DocumentUploadActivity, as the chat's camera starts it) with a picked PDF. */
    private apps.driefcase.com.activity.DocumentUploadActivity pickOnChatUploadScreen(AppNavigationActivity home, byte[] pdf) throws Exception {
        // The screen is built with an explicit intent, as the chat's camera would start it, and
        // the Files button is answered with lab.pdf holding the given bytes.
        apps.driefcase.com.activity.DocumentUploadActivity upload = Robolectric.buildActivity(
                apps.driefcase.com.activity.DocumentUploadActivity.class, new Intent(home, apps.driefcase.com.activity.DocumentUploadActivity.class)).setup().get();
        upload.findViewById(R.id.ll_Files).performClick();
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("lab.pdf", pdf))));
        return upload;
    }

    /** A one-page blank PDF. */
    private static byte[] blankPdf() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (com.tom_roush.pdfbox.pdmodel.PDDocument document = new com.tom_roush.pdfbox.pdmodel.PDDocument()) {
            document.addPage(new com.tom_roush.pdfbox.pdmodel.PDPage());
            document.save(pdf);
        }
        return pdf.toByteArray();
    }

    @Test
    public void chatUploadScreenHandsAPickedPdfToTheUploadScreen() throws Exception {
        AppNavigationActivity home = openHome("9876500020").get();
        apps.driefcase.com.activity.DocumentUploadActivity upload = pickOnChatUploadScreen(home, blankPdf());
        // The pick is handled asynchronously, so the list is waited for before Done.
        assertTrue(until(() -> DriefCaseApplication.contactList.size() == 1));
        upload.findViewById(R.id.ll_Done).performClick();
        assertTrue(until(() -> shown(home) instanceof unnamed.UploadDocumentFragment));
        assertTrue(upload.isFinishing());
    }

    /** Once a PDF is picked, the gallery is not offered: images are not mixed with PDFs. */
    @Test
    public void chatUploadScreenKeepsImagesAwayFromAPickedPdf() throws Exception {
        AppNavigationActivity home = openHome("9876500024").get();
        apps.driefcase.com.activity.DocumentUploadActivity upload = pickOnChatUploadScreen(home, blankPdf());
        assertTrue(until(() -> DriefCaseApplication.contactList.size() == 1));
        // With a PDF already picked, the Photo button must be refused with a toast rather than
        // opening the gallery.
        upload.findViewById(R.id.ll_Photo).performClick();
        assertEquals("Cannot mix images with PDFs", ShadowToast.getTextOfLatestToast());
    }

    /** The crop screen started from the chat's upload screen writes its output and answers with it; cancelled, it answers with nothing. */
    private static void crop(apps.driefcase.com.activity.DocumentUploadActivity upload, boolean cancel) {
        // The request taken is the last one started, so crop must be called right after the action
        // that starts the crop screen.
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        if (cancel) {
            shadowOf(upload).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // UCropActivity is built from the request, and the result it sets at startup is passed
        // back as the answer.
        com.yalantis.ucrop.UCropActivity screen = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, request.intent).setup().get();
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** A re-crop of a picked image that is cancelled does not cost the next picked image its place. */
    @Test
    public void chatUploadScreenKeepsTheImagePickedAfterACancelledRecrop() throws Exception {
        AppNavigationActivity home = openHome("9876500025").get();
        apps.driefcase.com.activity.DocumentUploadActivity upload = Robolectric.buildActivity(
                apps.driefcase.com.activity.DocumentUploadActivity.class, new Intent(home, apps.driefcase.com.activity.DocumentUploadActivity.class)).setup().get();
        upload.findViewById(R.id.ll_Photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("first.png", image(Bitmap.CompressFormat.PNG)))));
        crop(upload, false);
        assertEquals(1, DriefCaseApplication.contactList.size());
        // RecyclerView creates its rows only after measure and layout; measure(0, 0) passes
        // unspecified specs, and the 1000x400 layout gives the first row room to exist.
        RecyclerView strip = upload.findViewById(R.id.rv_ImgList);
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 400);
        // Clicking the first picked image opens its crop again, which the next call cancels.
        strip.getChildAt(0).findViewById(R.id.img_uploadedfile).performClick();
        crop(upload, true);
        upload.findViewById(R.id.ll_Photo).performClick();
        gallery = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("second.png", image(Bitmap.CompressFormat.PNG)))));
        crop(upload, false);
        // Two entries show the cancelled crop did not take away the second image's place.
        assertEquals(2, DriefCaseApplication.contactList.size());
    }

    @Test
    public void chatUploadScreenRefusesAnUnreadablePdf() throws Exception {
        AppNavigationActivity home = openHome("9876500021").get();
        // These are the same bytes the camera screen uploads in pdfIsUploaded, but this screen
        // must refuse them with a toast and add nothing to the list.
        pickOnChatUploadScreen(home, ListTest.PDF);
        assertTrue(until(() -> "PDF is corrupted or unreadable".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(DriefCaseApplication.contactList.isEmpty());
    }

    /** Save while the server can't be reached: the loader goes and the user is told, instead of the screen waiting for ever. */
    @Test
    public void saveWithTheServerOutOfReachEndsTheLoader() throws Exception {
        // The same steps as save up to the tags, done inline so the server address can be changed
        // just before Save.
        File picked = file("report.png", image(Bitmap.CompressFormat.PNG));
        home = openHome("9876500030");
        home.get().findViewById(R.id.navUpload).performClick();
        Intent cameraIntent = awaitStarted(home.get(), CameraViewActivity.class);
        home.pause();
        CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.ll_Photo).performClick();
        answerPicker(camera, picked);
        assertTrue(until(() -> camera.findViewById(R.id.ll_Done).getVisibility() == View.VISIBLE));
        camera.findViewById(R.id.ll_Done).performClick();
        home.resume();
        until(() -> home.get().findViewById(R.id.tvSave) != null);

        java.net.ServerSocket unused = new java.net.ServerSocket(0);
        unused.close();
        // The finally block puts the server address back even when the assertion fails, so later
        // requests reach the server again.
        System.setProperty(backend.StandInServer.PROPERTY, "http://127.0.0.1:" + unused.getLocalPort());
        try {
            home.get().findViewById(R.id.tvSave).performClick();
            assertTrue(until(() -> home.get().getString(R.string.alert_network_error).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty(backend.StandInServer.PROPERTY, server.baseUrl());
        }
        // The loader dialog must be gone once the network error toast has been shown.
        assertTrue("the loader is gone", until(() -> unnamed.LoaderManager.getDialog(home.get()) == null));
    }
}
