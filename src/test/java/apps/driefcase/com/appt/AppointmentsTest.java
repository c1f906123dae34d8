/*
 * Exercises the appointment list and detail screens against orders written straight into the
 * server store by the inherited booked helper. Each test signs in a user with an ABHA number
 * through withAbha and seeds orders a set number of days from today. It then reaches the list
 * through the consultation screen with openList or openFirstAppointment. Assertions read the list
 * rows, dialogs, toasts and the stored order, so a cancellation is proven by the isOrderCanceled
 * flag in the store and not by the screen alone. Each test signs in with a different mobile
 * number.
 */
package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppointmentDetailViewActivity;
import apps.driefcase.com.activity.AppointmentSlotsListActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My appointments: the list with its filters, an appointment's detail, and cancelling it. */
public class AppointmentsTest extends ApptTest {

    /**
     * withAbha gives the user this ABHA number, and booked stores the same number on every order.
     */
    private static final String NUMBER = "91-1111-2222-3333";

    @Test
    public void filterUpcomingOpenAndCancel() throws Exception {
        withAbha("9876500002", "asha.rao@abdm", NUMBER);
        // Tomorrow, yesterday, and a cancelled order two days on: three rows before filtering, of
        // which only the first is upcoming.
        String upcoming = booked(NUMBER, 1, false);
        booked(NUMBER, -1, false);
        booked(NUMBER, 2, true);
        AppointmentSlotsListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rvAppointmentList);
        // All three orders must be listed before any filter is chosen.
        assertTrue(await(() -> rows.getAdapter().getItemCount() == 3));

        list.findViewById(R.id.sortByAppointments).performClick();
        // The sort control opens a dialog whose upcoming option narrows the list. The next wait
        // also requires the single row to be laid out before its views are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.upcomingAppointments).performClick();
        assertTrue(await(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1));
        assertEquals("Upcoming Appointments", ((TextView) list.findViewById(R.id.titleAllAppointments)).getText().toString());
        // Upper-cased so the check holds whatever case the status label uses.
        assertEquals("UPCOMING", ((TextView) rows.getChildAt(0).findViewById(R.id.appointmentStatus)).getText().toString().toUpperCase());

        rows.getChildAt(0).findViewById(R.id.btnViewDetails).performClick();
        Intent open = awaitScreen(list, AppointmentDetailViewActivity.class);
        AppointmentDetailViewActivity detail = Robolectric.buildActivity(AppointmentDetailViewActivity.class, open).setup().get();
        detail.findViewById(R.id.cancelAppointment).performClick();
        assertTrue(await(() -> "Your appointment has been cancelled".equals(alertText())));
        // The stored order, not the dialog, proves that the cancellation reached the server.
        assertTrue(server.store().get("appt_orders", upcoming).get("isOrderCanceled").getAsBoolean());
        // Confirming the alert is expected to lead back to the list screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(awaitScreen(detail, AppointmentSlotsListActivity.class));
    }

    @Test
    public void detailShowsANoonSlotAndTheLanguagesOnce() throws Exception {
        withAbha("9876500014", "asha.rao@abdm", NUMBER);
        String order = booked(NUMBER, 1, false);
        JsonObject noon = new JsonObject();
        // Moves the slot from 10:00 to 12:00 by editing the stored ISO text. The detail must then
        // show noon as 12:00 PM, not 12:00 AM or 00:00.
        noon.addProperty("start", server.store().get("appt_orders", order).get("start").getAsString().replace("T10:", "T12:"));
        noon.addProperty("end", server.store().get("appt_orders", order).get("end").getAsString().replace("T10:", "T12:"));
        server.store().update("appt_orders", order, noon);
        AppointmentDetailViewActivity detail = openFirstAppointment().get();
        assertEquals("12:00 PM - 12:30 PM", ((TextView) detail.findViewById(R.id.appointmentTime)).getText().toString());
        // Each language is expected to appear once in the line.
        assertEquals("Speaks English, Hindi, Kannada", ((TextView) detail.findViewById(R.id.languages)).getText().toString());
    }

    @Test
    public void cancellingWhatTheDoctorAlreadyCancelledFails() throws Exception {
        withAbha("9876500012", "asha.rao@abdm", NUMBER);
        // The order is cancelled in the store only after the detail screen opens, so the screen
        // still offers cancel and the server's refusal has to surface as a toast.
        String order = booked(NUMBER, 1, false);
        AppointmentDetailViewActivity detail = openFirstAppointment().get();
        JsonObject byDoctor = new JsonObject();
        byDoctor.addProperty("isOrderCanceled", true);
        server.store().update("appt_orders", order, byDoctor);
        detail.findViewById(R.id.cancelAppointment).performClick();
        assertTrue(await(() -> "Appointment cancellation failed".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cancelledAppointmentDoesNotOpen() throws Exception {
        withAbha("9876500010", "asha.rao@abdm", NUMBER);
        // A single order, already cancelled, two days ahead.
        booked(NUMBER, 2, true);
        AppointmentSlotsListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rvAppointmentList);
        assertTrue(await(() -> rows.getChildCount() == 1));
        assertEquals("CANCELLED", ((TextView) rows.getChildAt(0).findViewById(R.id.appointmentStatus)).getText().toString().toUpperCase());
        rows.getChildAt(0).findViewById(R.id.btnViewDetails).performClick();
        // Tapping details on a cancelled row is expected to show an alert instead of opening the
        // detail, so no activity is started.
        assertEquals(list.getString(R.string.appointment_has_cancelled), alertText());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anAppointmentWithAnOddTimeLeavesTheLaterOnesListed() throws Exception {
        withAbha("9876500015", "asha.rao@abdm", NUMBER);
        // Two future orders; the first later has the T in its start replaced by a space.
        String odd = booked(NUMBER, 1, false);
        booked(NUMBER, 2, false);
        JsonObject noT = new JsonObject(); // the HSPA sent this one's start as "yyyy-MM-dd HH:mm:ss"
        noT.addProperty("start", server.store().get("appt_orders", odd).get("start").getAsString().replace("T", " "));
        server.store().update("appt_orders", odd, noT);
        AppointmentSlotsListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rvAppointmentList);
        // Exactly one row is expected: the order with the changed start drops out, and the later
        // one is still listed.
        assertTrue(await(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1));
        assertEquals("UPCOMING", ((TextView) rows.getChildAt(0).findViewById(R.id.appointmentStatus)).getText().toString().toUpperCase());
    }

    @Test
    public void noBookingsSaysSo() throws Exception {
        withAbha("9876500006", "asha.rao@abdm", NUMBER);
        AppointmentSlotsListActivity list = openList();
        // With no orders, the screen shows a toast and keeps an adapter with no items.
        assertTrue(await(() -> "No appointments".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rvAppointmentList)).getAdapter().getItemCount());
    }

    private static String alertText() {
        // Returns null while no alert has shown, so await keeps polling instead of failing on a
        // null dialog. The message goes through String.valueOf because it is a CharSequence.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

}
