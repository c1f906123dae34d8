/*
 * Exercises the blood request screens against a fake server store. These are the list of the
 * user's requests, the create form with its city suggestions, and the push dialog through which
 * another user answers a request. Tests seed requests through putRequest, act on the screens, and
 * then read the stored records: the fields of a new request, the status written by complete and
 * cancel, and the response a dialog sends. The dialog tests register a running task before
 * building the dialog, and the terms screen hands back the intent that reopens it.
 */
package apps.driefcase.com.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.BloodTermsDialogActivity;
import apps.driefcase.com.activity.CallForBlood;
import apps.driefcase.com.activity.NotiBloodDialogActivity;
import apps.driefcase.com.activity.CreateRequestForBloodActivity;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Call for Blood: my requests, a new request, cancel and complete. */
public class CallForBloodTest extends ServicesTest {

    @Test
    public void createRequestThenListIt() throws Exception {
        String userId = signIn("9876543210");
        CallForBlood list = Robolectric.buildActivity(CallForBlood.class).setup().get();
        // No request yet: the app opens the create screen.
        assertNotNull(awaitStarted(list, CreateRequestForBloodActivity.class));
        CreateRequestForBloodActivity create = Robolectric.buildActivity(CreateRequestForBloodActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etCity)).setText("Pun");
        RecyclerView cities = create.findViewById(R.id.rvCityList);
        assertTrue(idleUntil(() -> cities.getChildCount() > 0));
        cities.getChildAt(0).performClick();
        ((Spinner) create.findViewById(R.id.bloodGroup)).setSelection(7);
        ((CheckBox) create.findViewById(R.id.termsCheckBox)).setChecked(true);
        idleUntil(() -> true);
        create.findViewById(R.id.btnCreateRequest).performClick();
        // The new request is read straight from the store. Its group name O+ follows spinner
        // position 7, and its user id must be the one signIn returned.
        assertTrue(idleUntil(() -> !server.store().list("blood_requests").isEmpty()));
        JsonObject stored = server.store().list("blood_requests").get(0);
        assertEquals("Pune", stored.get("CityName").getAsString());
        assertEquals("O+", stored.get("BloodGroupName").getAsString());
        assertEquals(userId, stored.get("UserID").getAsString());
    }

    @Test
    public void completeAndCancelOwnRequests() throws Exception {
        String userId = signIn("9876543210");
        // Both requests are the signed-in user's and both are Active. Pune is expected in the
        // first row.
        String first = putRequest(userId, "Pune");
        String second = putRequest(userId, "Surat");
        CallForBlood list = Robolectric.buildActivity(CallForBlood.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvRequestForBlood);
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        assertEquals("Pune", ((TextView) rows.getChildAt(0).findViewById(R.id.tvBloodRequesterCity)).getText().toString());
        // Completing asks for confirmation first. Its positive button sends the change, after
        // which the stored record reads Completed.
        rows.getChildAt(0).findViewById(R.id.requestCompletedLayout).performClick();
        idleUntil(() -> true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "Completed".equals(status(first))));
        assertTrue(idleUntil(() -> "Blood request completed".equals(ShadowToast.getTextOfLatestToast())));
        // The list is loaded again: the active request comes first, the completed one after it.
        assertTrue(idleUntil(() -> "Surat".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvBloodRequesterCity)).getText().toString())));
        // Row 0 is now Surat, so this cancels the second request. It is stored as Deleted and
        // drops off the list, leaving the completed one as the single row.
        rows.getChildAt(0).findViewById(R.id.cancelRequestLayout).performClick();
        idleUntil(() -> true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "Deleted".equals(status(second))));
        assertTrue(idleUntil(() -> rows.getChildCount() == 1));
    }

    @Test
    public void cityNotPickedFromSuggestionsIsRefused() throws Exception {
        signIn("9876543210");
        CreateRequestForBloodActivity create = Robolectric.buildActivity(CreateRequestForBloodActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etCity)).setText("Nowhere");
        idleUntil(() -> true);
        create.findViewById(R.id.btnCreateRequest).performClick();
        assertEquals(create.getString(R.string.please_enter_valid_city), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("blood_requests").isEmpty());
    }

    @Test
    public void sosDialogSendsResponseAfterTerms() throws Exception {
        String userId = signIn("9876543210");
        // The request belongs to another user, so the signed-in user answers it rather than owning
        // it.
        String sos = putRequest("another-user", "Pune");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotiBloodDialogActivity.class)
                .putExtra("message", "O+ blood needed in Pune").putExtra("BloodSOSId", sos);
        // The dialog reads the task it runs in, as a device always has one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = push.getComponent();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        NotiBloodDialogActivity dialog = Robolectric.buildActivity(NotiBloodDialogActivity.class, push).setup().get();
        // Save stays disabled until the terms are agreed.
        assertFalse(dialog.findViewById(R.id.btnSave).isEnabled());
        dialog.findViewById(R.id.txt_iAgree).performClick();
        // Agreeing goes through the terms screen, which starts the dialog again with a new intent.
        // The message extra checked below has to survive this round trip.
        Intent terms = shadowOf(dialog).getNextStartedActivity();
        BloodTermsDialogActivity termsScreen = Robolectric.buildActivity(BloodTermsDialogActivity.class, terms).setup().get();
        termsScreen.findViewById(R.id.btn_iagreetc).performClick();
        Intent agreed = shadowOf(termsScreen).getNextStartedActivity();
        NotiBloodDialogActivity again = Robolectric.buildActivity(NotiBloodDialogActivity.class, agreed).setup().get();
        assertEquals("O+ blood needed in Pune", ((TextView) again.findViewById(R.id.txt_notificationtext)).getText().toString());
        again.findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(() -> !server.store().list("blood_sos_responses").isEmpty()));
        JsonObject response = server.store().list("blood_sos_responses").get(0);
        // The response ties the signed-in user to the request id that putRequest returned.
        assertEquals(userId, response.get("ResponseUserId").getAsString());
        assertEquals(sos, response.get("BloodSOSId").getAsString());
        // An alert follows once the response is stored.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null));
    }

    @Test
    public void responseToClosedRequestIsRefused() throws Exception {
        signIn("9876543210");
        // isCheckedIAgree starts the dialog as already agreed, so Save works without the terms
        // screen. The id 4040 matches no seeded request.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotiBloodDialogActivity.class)
                .putExtra("message", "O+ blood needed in Pune").putExtra("BloodSOSId", "4040").putExtra("isCheckedIAgree", true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = push.getComponent();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        NotiBloodDialogActivity dialog = Robolectric.buildActivity(NotiBloodDialogActivity.class, push).setup().get();
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null));
        // The server's refusal shows as an alert, and no response is stored.
        assertEquals("Blood request not found", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertTrue(server.store().list("blood_sos_responses").isEmpty());
    }

    /**
     * Stores an Active request for the given user and city, with fixed contact, group and creation
     * fields. It returns the id the store assigns, which status() and the dialog tests use.
     */
    private String putRequest(String userId, String city) {
        JsonObject request = new JsonObject();
        request.addProperty("UserID", userId);
        request.addProperty("UserName", "Asha Rao");
        request.addProperty("ContactNumber", "9876543210");
        request.addProperty("CityName", city);
        request.addProperty("BloodGroupName", "O+");
        request.addProperty("CreatedDtm", "2026-12-01T10:00:00");
        request.addProperty("BloodSOSStatus", "Active");
        return server.store().put("blood_requests", request);
    }

    /**
     * Reads the request's status from the store: Active as putRequest writes it, or Completed or
     * Deleted after the list's actions.
     */
    private String status(String id) {
        return server.store().get("blood_requests", id).get("BloodSOSStatus").getAsString();
    }
}
