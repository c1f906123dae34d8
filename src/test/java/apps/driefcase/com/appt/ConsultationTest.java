/*
 * Exercises the consultation features of a booked appointment under Robolectric. Each test books
 * an appointment through the helpers, opens its detail screen, and follows taps into the video
 * call or the chat, checking the intents started, view states, dialogs and toasts. The doctor's
 * side is played by post, which sends plain HTTP POSTs to the server to end a call or push chat
 * messages. server.store() is seeded or read to set up orders and check the "appt_chat" rows. The
 * cases are: a call followed by feedback, a missing call link, text chat both ways, sending a
 * photo, sending a PDF, a PDF that fails to download, and an appointment two days past.
 */
package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.AppointmentDetailViewActivity;
import apps.driefcase.com.activity.AppointmentVideoCallActivity;
import apps.driefcase.com.activity.ChatViewActivity;

import com.google.gson.JsonObject;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoaderManager;

/** A booked appointment's consultation: the video call page and the chat with the doctor. */
public class ConsultationTest extends ApptTest {

    /**
     * Every test passes the same value to withAbha and to booked, so the two calls must agree on
     * it.
     */
    private static final String NUMBER = "91-1111-2222-3333";

    @Test
    public void videoCallThenFeedbackWhenTheDoctorEndsIt() throws Exception {
        // The order id returned here is used to build the consult URLs below.
        String order = booked("9876500003");
        ActivityController<AppointmentDetailViewActivity> detail = openFirstAppointment();
        detail.get().findViewById(R.id.videoCallLayout).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail.get()).getLastRequestedPermission(); // the user allows the camera
        // The first permission requested is expected to be the camera.
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not call the result callback when permissions are granted. The test
        // grants them, then calls onRequestPermissionsResult itself with PERMISSION_GRANTED.
        detail.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = awaitScreen(detail.get(), AppointmentVideoCallActivity.class);
        assertNotNull(call);

        // The call screen is built from the intent the detail screen started, so it receives that
        // intent's extras.
        ActivityController<AppointmentVideoCallActivity> video = Robolectric.buildActivity(AppointmentVideoCallActivity.class, call).setup();
        WebView page = video.get().findViewById(R.id.consultWebView);
        // The page URL is the server base plus "/eua/consult/" plus the order id. For example,
        // order "o1" gives base + "/eua/consult/o1".
        assertEquals(server.baseUrl() + "/eua/consult/" + order, shadowOf(page).getLastLoadedUrl());
        post("/eua/consult/" + order + "/end", new JsonObject()); // the doctor ends the call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the screen asks every minute
        // The test goes on only once DriefCaseApplication.isLocked reports true, after the minute
        // of idling above.
        assertTrue(await(DriefCaseApplication::isLocked));
        video.get().onBackPressed();
        // Pausing and resuming the detail screen is what it reacts to on return. It is then
        // expected to open AppNavigationActivity with showFeedbackForm set to true.
        detail.pause().resume();
        Intent feedback = awaitScreen(detail.get(), AppNavigationActivity.class);
        assertNotNull(feedback);
        assertTrue(feedback.getBooleanExtra("showFeedbackForm", false));
    }

    @Test
    public void noCallLinkFromTheDoctorSaysTheCallCannotStart() throws Exception {
        String order = booked("9876500011");
        JsonObject noLink = new JsonObject();
        noLink.addProperty("teleconsultationUri", "");
        // The order's teleconsultationUri is blanked before the detail screen opens.
        server.store().update("appt_orders", order, noLink);
        AppointmentDetailViewActivity detail = openFirstAppointment().get();
        detail.findViewById(R.id.videoCallLayout).performClick();
        assertEquals(detail.getString(R.string.unable_to_start_video_call_error),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The error dialog replaces any navigation, so no activity is started.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void chatMessagesBothWays() throws Exception {
        String order = booked("9876500004");
        // The doctor's chat path is built from the order's transactionId. For example, "t1" gives
        // "/eua/chat/t1/doctor".
        String doctorChat = "/eua/chat/" + server.store().get("appt_orders", order).get("transactionId").getAsString() + "/doctor";
        post(doctorChat, message("Hello, I am Dr. Asha Rao")); // before the patient opens the chat
        ChatViewActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMsgList);
        // The doctor's earlier message is the only row, and it shows in the received-message view.
        assertTrue(await(() -> messages.getChildCount() == 1));
        assertEquals("Hello, I am Dr. Asha Rao", ((TextView) messages.getChildAt(0).findViewById(R.id.receivedMessage)).getText().toString());

        // Tapping send with an empty box only shows a toast.
        chat.findViewById(R.id.btnSendMsg).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.etMsg)).setText("I have a fever since Monday");
        chat.findViewById(R.id.btnSendMsg).performClick();
        assertTrue(await(() -> messages.getAdapter().getItemCount() == 2));
        // Index 1 is used because index 0 holds the doctor's message posted before the chat
        // opened.
        assertEquals("I have a fever since Monday", server.store().list("appt_chat").get(1).get("message").getAsString());

        post(doctorChat, message("Please take rest and drink fluids"));
        // The doctor's second message appears as a third row without any action from the user.
        assertTrue(await(() -> messages.getChildCount() == 3));
        assertEquals("Please take rest and drink fluids", ((TextView) messages.getChildAt(2).findViewById(R.id.receivedMessage)).getText().toString());
    }

    @Test
    public void chatSendsAPhotoFromTheGallery() throws Exception {
        booked("9876500007");
        ChatViewActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMsgList);
        File photo = new File(chat.getCacheDir(), "rash.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG is written to the cache directory so that the Uri returned below
            // points at an existing file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        chat.findViewById(R.id.attachFiles).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseFromPhotosLayout).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // receiveResult delivers the file Uri as if the user had picked it from the chooser.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The latest dialog is now the one opened after the pick, and its upload button sends the
        // photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadBtn).performClick();
        assertTrue(await(() -> messages.getAdapter().getItemCount() == 1));
        JsonObject sent = server.store().list("appt_chat").get(0);
        assertEquals("media", sent.get("messageType").getAsString());
        // The stored file_name is the picked file's own name.
        assertEquals("rash.jpg", sent.get("file_name").getAsString());
    }

    @Test
    public void chatSendsAPdf() throws Exception {
        booked("9876500009");
        ChatViewActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMsgList);
        File report = new File(chat.getCacheDir(), "report.pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            // PdfBox writes a one-page PDF, and try-with-resources closes the document after
            // saving.
            pdf.save(report);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        chat.findViewById(R.id.attachFiles).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectFileLayout).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // Picking a file uses ACTION_GET_CONTENT directly, unlike the photo path, which goes
        // through a chooser.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(await(() -> messages.getAdapter().getItemCount() == 1));
        // Only the ".pdf" suffix is checked, not the whole file name.
        assertTrue(server.store().list("appt_chat").get(0).get("file_name").getAsString().endsWith(".pdf"));
    }

    @Test
    public void aSentPdfThatCannotBeFetchedLeavesNoLoader() throws Exception {
        String order = booked("9876500013");
        JsonObject pdf = new JsonObject(); // a PDF the patient sent earlier, which the server no longer has
        // The row carries this order's transactionId, so it belongs to this appointment's chat.
        pdf.addProperty("transactionId", server.store().get("appt_orders", order).get("transactionId").getAsString());
        pdf.addProperty("messageId", "m-1");
        pdf.addProperty("contentId", "c-1");
        pdf.addProperty("messageType", "media");
        // "mesageFrom" is set to "client" so the row shows as sent by the patient, which gives it
        // a sentPdf view to tap.
        pdf.addProperty("mesageFrom", "client");
        pdf.addProperty("message", "");
        pdf.addProperty("sender_name", "");
        pdf.addProperty("timeStamp", "10:15 AM");
        pdf.addProperty("content_uri", server.baseUrl() + "/eua/chat/file/report.pdf");
        pdf.addProperty("file_name", "report.pdf");
        server.store().put("appt_chat", pdf);
        ChatViewActivity chat = openChat();
        RecyclerView messages = chat.findViewById(R.id.rvMsgList);
        assertTrue(await(() -> messages.getChildCount() == 1));
        messages.getChildAt(0).findViewById(R.id.sentPdf).performClick();
        // The loader appears as soon as the tap happens, before the download has finished.
        assertNotNull(LoaderManager.getDialog(chat));
        assertTrue(await(() -> LoaderManager.getDialog(chat) == null)); // the download failed: the screen is usable again
    }

    @Test
    public void pastAppointmentCannotBeCancelledOrCalledAndItsChatIsClosed() throws Exception {
        withAbha("9876500005", "asha.rao@abdm", NUMBER);
        // A day offset of -2 books the appointment two days in the past, where the helper uses 1
        // for tomorrow.
        booked(NUMBER, -2, false);
        AppointmentDetailViewActivity detail = openFirstAppointment().get();
        assertEquals(View.GONE, detail.findViewById(R.id.cancelAppointment).getVisibility());
        detail.findViewById(R.id.videoCallLayout).performClick();
        // The expired toast replaces the call, and no activity is started.
        assertEquals(detail.getString(R.string.appointment_is_expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.chatLayout).performClick();
        Intent open = awaitScreen(detail, ChatViewActivity.class);
        ChatViewActivity chat = Robolectric.buildActivity(ChatViewActivity.class, open).setup().get();
        // The chat still opens, but its input box is INVISIBLE. Unlike GONE, the box keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.layout_chat_box).getVisibility());
    }

    /** A signed-in user's confirmed booking for tomorrow; returns its order id. */
    private String booked(String mobile) {
        withAbha(mobile, "asha.rao@abdm", NUMBER);
        // A day offset of 1 means tomorrow.
        return booked(NUMBER, 1, false);
    }

    /** The only appointment's chat, opened from its detail, its socket connected. */
    private ChatViewActivity openChat() throws Exception {
        AppointmentDetailViewActivity detail = openFirstAppointment().get();
        detail.findViewById(R.id.chatLayout).performClick();
        Intent open = awaitScreen(detail, ChatViewActivity.class);
        assertNotNull(open);
        ChatViewActivity chat = Robolectric.buildActivity(ChatViewActivity.class, open).setup().get();
        // This waits until the server has logged a request to "/ws", the chat's socket. The result
        // is not asserted.
        await(() -> server.requests().stream().anyMatch(r -> r.path().equals("/ws")));
        return chat;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /** The other side (the doctor's application) calling the stand-in. */
    private void post(String path, JsonObject body) throws Exception {
        // Each call opens a new connection to the server, with no timeout set.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply. Any status other than 200
        // fails the test.
        assertEquals(200, connection.getResponseCode());
    }
}
