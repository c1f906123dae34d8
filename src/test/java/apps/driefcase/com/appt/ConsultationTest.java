package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A booked appointment's consultation: the video call page and the chat with the doctor. */
public class ConsultationTest extends ApptTest {

    private static final String NUMBER = "91-1111-2222-3333";

    @Test
    public void videoCallThenFeedbackWhenTheDoctorEndsIt() throws Exception {
        withAbha("9876500003", "asha.rao@abdm", NUMBER);
        String order = booked(NUMBER, 1, false);
        ActivityController<AppointmentDetailViewActivity> detail = openFirstAppointment();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        detail.get().findViewById(R.id.videoCallLayout).performClick();
        Intent call = awaitScreen(detail.get(), AppointmentVideoCallActivity.class);
        assertNotNull(call);

        ActivityController<AppointmentVideoCallActivity> video = Robolectric.buildActivity(AppointmentVideoCallActivity.class, call).setup();
        WebView page = video.get().findViewById(R.id.consultWebView);
        assertEquals(server.baseUrl() + "/eua/consult/" + order, shadowOf(page).getLastLoadedUrl());
        post("/eua/consult/" + order + "/end", new JsonObject()); // the doctor ends the call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the screen asks every minute
        assertTrue(await(DriefCaseApplication::isLocked));
        video.get().onBackPressed();
        detail.pause().resume();
        Intent feedback = awaitScreen(detail.get(), AppNavigationActivity.class);
        assertNotNull(feedback);
        assertTrue(feedback.getBooleanExtra("showFeedbackForm", false));
    }

    @Test
    public void chatMessagesBothWays() throws Exception {
        withAbha("9876500004", "asha.rao@abdm", NUMBER);
        String order = booked(NUMBER, 1, false);
        ActivityController<AppointmentDetailViewActivity> detail = openFirstAppointment();
        detail.get().findViewById(R.id.chatLayout).performClick();
        Intent open = awaitScreen(detail.get(), ChatViewActivity.class);
        assertNotNull(open);

        ChatViewActivity chat = Robolectric.buildActivity(ChatViewActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rvMsgList);
        ((EditText) chat.findViewById(R.id.etMsg)).setText("I have a fever since Monday");
        await(() -> server.requests().stream().anyMatch(r -> r.path().equals("/ws")));
        chat.findViewById(R.id.btnSendMsg).performClick();
        assertTrue(await(() -> messages.getAdapter().getItemCount() == 1));
        assertEquals("I have a fever since Monday", server.store().list("appt_chat").get(0).get("message").getAsString());

        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Please take rest and drink fluids");
        post("/eua/chat/" + server.store().get("appt_orders", order).get("transactionId").getAsString() + "/doctor", reply);
        assertTrue(await(() -> messages.getAdapter().getItemCount() == 2 && messages.getChildCount() == 2));
        assertEquals("Please take rest and drink fluids", ((TextView) messages.getChildAt(1).findViewById(R.id.receivedMessage)).getText().toString());
    }

    /** The other side (the doctor's application) calling the stand-in. */
    private void post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
