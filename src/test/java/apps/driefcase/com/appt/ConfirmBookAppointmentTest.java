/*
 * Drives the booking confirmation activity under Robolectric. Each test signs a user in and opens
 * the activity through open, which puts a doctor, a clinic name and one sub-slot for tomorrow into
 * a bundle under "bundleDATA". The test then waits for the patient spinner to fill, taps Book and
 * answers the confirmation dialog. Results are read from the server's stored
 * "appt_clinic_bookings" rows, its request log and the latest AlertDialog's message. The cases are
 * a booking for a family member, a sub-slot another booking already holds, no network, and a
 * stopped server.
 */
package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.ConfirmBookAppointmentActivity;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.SubSlotListWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.LoaderManager;

import java.util.ArrayList;
import java.util.Calendar;

/** The clinic booking's confirm screen, opened with the extras the booking screen puts (doctor, clinic, sub-slots). */
public class ConfirmBookAppointmentTest extends ApptTest {

    @Test
    public void bookingForAFamilyMemberIsKeptOnTheServer() throws Exception {
        // signIn returns the user's id, which goes into the member's UserId so that the stored
        // member belongs to this user.
        String userId = signIn("9876500011");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Kumar");
        // put returns the new row's id. The booking's UserDetailId must later equal it, which
        // shows the selected member was booked rather than the signed-in user.
        String memberId = server.store().put("family_members", member);
        ConfirmBookAppointmentActivity screen = open("S1");
        Spinner patients = screen.findViewById(R.id.spinnerPatient);
        // A count of 2 is the signed-in user plus the one stored member, so index 1 below selects
        // the member.
        assertTrue(await(() -> patients.getAdapter() != null && patients.getAdapter().getCount() == 2));
        patients.setSelection(1);
        // The result is ignored here. Only the wait itself is wanted, between changing the
        // selection and tapping Book.
        await(() -> true);

        screen.findViewById(R.id.btnBookAppointment).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String question = messageOf(confirm);
        // The question must start with the member's full name followed by "(" and must name the
        // doctor and the clinic. The extra "Green Park" is expected to appear as "Green Park
        // Clinic".
        assertTrue(question, question.startsWith("Ravi Kumar (") && question.contains("Dr. Meera Shah at Green Park Clinic"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Exactly one row is expected once the positive button has been answered.
        assertTrue(await(() -> server.store().list("appt_clinic_bookings").size() == 1));
        JsonObject booking = server.store().list("appt_clinic_bookings").get(0);
        assertEquals(memberId, booking.get("UserDetailId").getAsString());
        // "A1" is the assistant id set in open, and "S1" is the sub-slot id passed to open. The
        // 10:30AM start time is expected to come back as tomorrow's date followed by " 10:30:00".
        assertEquals("A1", booking.get("DoctorAssistantID").getAsString());
        assertEquals("S1", booking.getAsJsonArray("SlotList").get(0).getAsJsonObject().get("SlotId").getAsString());
        assertTrue(booking.get("AppointmentDateTime").getAsString().endsWith(" 10:30:00"));
        assertTrue(await(() -> messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Your appointment is booked for")));
    }

    @Test
    public void aSubSlotAnotherBookingHoldsIsRefused() throws Exception {
        signIn("9876500012");
        // This row already holds sub-slot S2 under another UserDetailId, and open("S2") asks for
        // the same sub-slot.
        JsonObject taken = new Gson().fromJson("{\"UserDetailId\":\"someone\",\"SlotList\":[{\"SlotId\":\"S2\"}]}", JsonObject.class);
        server.store().put("appt_clinic_bookings", taken);
        ConfirmBookAppointmentActivity screen = open("S2");
        Spinner patients = screen.findViewById(R.id.spinnerPatient);
        // A count of 1 means this user has no stored family members, so the user is the only
        // patient.
        assertTrue(await(() -> patients.getAdapter() != null && patients.getAdapter().getCount() == 1));

        confirm(screen);
        assertTrue(await(() -> messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("This time slot is already booked")));
        // The store still holds only the seeded row, so the refused booking added nothing.
        assertEquals(1, server.store().list("appt_clinic_bookings").size());
    }

    @Test
    public void offlineTheBookingIsNotSentAndCanBeRetried() throws Exception {
        signIn("9876500013");
        ConfirmBookAppointmentActivity screen = open("S3");
        Spinner patients = screen.findViewById(R.id.spinnerPatient);
        assertTrue(await(() -> patients.getAdapter() != null && patients.getAdapter().getCount() == 1));
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is removed only after the spinner has filled, so loading the patients
        // still ran with a network.
        shadowOf(network).setActiveNetworkInfo(null);

        confirm(screen);
        String offline = screen.getString(R.string.alert_network_error);
        assertTrue(await(() -> offline.equals(messageOf(ShadowAlertDialog.getLatestAlertDialog()))));
        // The button stays enabled, so the user can tap Book again once back online.
        assertTrue(screen.findViewById(R.id.btnBookAppointment).isEnabled());
        // No recorded request path ends with api_book_user_appointment, so the booking never left
        // the device.
        assertTrue(server.requests().stream().noneMatch(r -> r.path().endsWith("api_book_user_appointment")));
    }

    @Test
    public void aBookingTheServerNeverAnswersLeavesNoLoaderOverTheError() throws Exception {
        signIn("9876500014");
        ConfirmBookAppointmentActivity screen = open("S4");
        Spinner patients = screen.findViewById(R.id.spinnerPatient);
        assertTrue(await(() -> patients.getAdapter() != null && patients.getAdapter().getCount() == 1));
        server.stop(); // the server is down when the user confirms

        confirm(screen);
        String failed = screen.getString(R.string.txt_something_went_wrong);
        assertTrue(await(() -> failed.equals(messageOf(ShadowAlertDialog.getLatestAlertDialog()))));
        // A null result from getDialog means no loader dialog is left covering the error message.
        assertNull(LoaderManager.getDialog(screen));
        assertTrue(screen.findViewById(R.id.btnBookAppointment).isEnabled());
    }

    /** Taps Book and answers Confirm in the dialog that asks. */
    private static void confirm(ConfirmBookAppointmentActivity screen) {
        screen.findViewById(R.id.btnBookAppointment).performClick();
        // The latest dialog is read right after the click, so it is the confirmation that the
        // click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String messageOf(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so the callers' startsWith and equals
        // checks fail instead of throwing NullPointerException.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The booking screen's extras for Dr. Meera Shah at Green Park, tomorrow 10:30AM to 11:00AM, one sub-slot. */
    private ConfirmBookAppointmentActivity open(String subSlotId) {
        DoctorListWrapper doctor = new DoctorListWrapper();
        doctor.setDoctorAssistantId("A1");
        doctor.setMasterDoctorId("M1");
        doctor.setFullName("Dr. Meera Shah");
        ArrayList<SubSlotListWrapper> slots = new ArrayList<>();
        // Gson fills only the listed fields. Each test passes its own sub-slot id, so bookings
        // from different tests never collide.
        slots.add(new Gson().fromJson("{\"TimeSlotId\":\"T1\",\"SubSlotId\":\"" + subSlotId
                + "\",\"FromTime\":\"10:30AM\",\"ToTime\":\"11:00AM\"}", SubSlotListWrapper.class));
        Calendar day = Calendar.getInstance();
        // Adding one day to the current time keeps the appointment in the future. Run on the last
        // day of a month, Calendar rolls the date over into the next month.
        day.add(Calendar.DAY_OF_MONTH, 1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("doctor_assistant", doctor);
        bundle.putString("clinic_location", "Green Park");
        bundle.putString("time_slot_id", "T1");
        bundle.putString("apointmentselecttimeslot", "10:30AM");
        bundle.putString("appintmentstarttime", "10:30AM");
        bundle.putString("endTime", "11:00AM");
        bundle.putInt("noOfSlots", 1);
        bundle.putSerializable("appointmentdatetime", day.getTime());
        bundle.putParcelableArrayList("subslotlist", slots);
        bundle.putString("LocationId", "L1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmBookAppointmentActivity.class);
        intent.putExtra("AppointmentId", "");
        intent.putExtra("bundleDATA", bundle);
        // setup() takes the activity through create, start and resume with this intent, so the
        // screen is live when returned.
        return Robolectric.buildActivity(ConfirmBookAppointmentActivity.class, intent).setup().get();
    }
}
