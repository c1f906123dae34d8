package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.BookAppointmentNewActivity;
import apps.driefcase.com.appointments.ListAppointment.ListAppointmentsActivity;
import apps.driefcase.com.appointments.booktoken.BookTokenActivity;
import apps.driefcase.com.appointments.booktoken.MyTokensActivity;
import apps.driefcase.com.appointments.doctors.MyDoctorsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The legacy clinic screens: my doctors, my tokens, my appointments, booking a token and booking an appointment. */
public class ClinicTest extends ApptTest {

    @Test
    public void myDoctorsShowsTheUsersDoctorsAndFindsOthersByName() throws Exception {
        signIn("9876500001");
        String mine = doctor("Dr. Ravi Kumar");
        doctor("Dr. Meera Shah");
        JsonObject patient = new JsonObject();
        patient.addProperty("DoctorAssistantId", mine);
        patient.addProperty("MobileNo", "9876500001");
        server.store().put("clinic_patients", patient);

        MyDoctorsActivity screen = Robolectric.buildActivity(MyDoctorsActivity.class).setup().get();
        ListView doctors = screen.findViewById(R.id.lv_doctors);
        assertTrue(await(() -> doctors.getAdapter() != null));
        assertEquals(1, doctors.getAdapter().getCount());
        assertEquals("Dr. Ravi Kumar", row(doctors, 0, R.id.doctorName));

        ((EditText) screen.findViewById(R.id.edt_search_doctor)).setText("meera");
        screen.findViewById(R.id.btn_search_doctor).performClick();
        assertTrue(await(() -> "Dr. Meera Shah".equals(row(doctors, 0, R.id.doctorName))));
        assertEquals(1, doctors.getAdapter().getCount());
    }

    @Test
    public void myTokensListsTheUsersTokensAndRefreshesTheOneInProcess() throws Exception {
        String userId = signIn("9876500002");
        String session = session(doctor("Dr. Ravi Kumar"), 2, 0);
        token(session, userId, 7);
        token(session, "someone-else", 8);
        JsonObject cancelled = new JsonObject();
        cancelled.addProperty("IsDeleted", 1);
        server.store().update("clinic_tokens", token(session, userId, 5), cancelled);

        MyTokensActivity screen = Robolectric.buildActivity(MyTokensActivity.class).setup().get();
        RecyclerView tokens = screen.findViewById(R.id.rv_my_tokens);
        assertTrue(await(() -> tokens.getChildCount() == 2));
        View row = tokens.getChildAt(0);
        assertEquals("7", ((TextView) row.findViewById(R.id.txt_your_token)).getText().toString());
        assertEquals(screen.getString(R.string.Please_wait_in_the_queue), ((TextView) row.findViewById(R.id.txt_message_token)).getText().toString());
        // A cancelled token has passed, whatever its number, and cannot be refreshed.
        View past = tokens.getChildAt(1);
        assertEquals(screen.getString(R.string.past_your_token), ((TextView) past.findViewById(R.id.txt_message_token)).getText().toString());
        assertEquals(View.GONE, past.findViewById(R.id.refresh_btn).getVisibility());

        JsonObject now = new JsonObject();
        now.addProperty("InProcessTokenNo", 7);
        server.store().update("clinic_sessions", session, now);
        row.findViewById(R.id.refresh_btn).performClick();
        assertTrue(await(() -> screen.getString(R.string.please_proceed_to_clinic).equals(
                ((TextView) tokens.getChildAt(0).findViewById(R.id.txt_message_token)).getText().toString())));
    }

    @Test
    public void myAppointmentsShowsOnlyThoseNotDeleted() throws Exception {
        String userId = signIn("9876500003");
        appointment(userId, doctor("Dr. Ravi Kumar"), "0");
        appointment(userId, doctor("Dr. Meera Shah"), "1");

        ListAppointmentsActivity screen = Robolectric.buildActivity(ListAppointmentsActivity.class).setup().get();
        ListView appointments = screen.findViewById(R.id.lv_appointments);
        assertTrue(await(() -> appointments.getAdapter() != null));
        assertEquals(1, appointments.getAdapter().getCount());
        assertTrue(row(appointments, 0, android.R.id.text1).startsWith("Dr. Ravi Kumar"));
    }

    @Test
    public void bookTokenGivesTheNextNumberOfTheSitting() throws Exception {
        String userId = signIn("9876500004");
        String doctor = doctor("Dr. Ravi Kumar");
        token(session(doctor, 1, 0), "someone-else", 1);

        BookTokenActivity screen = openBookToken(doctor);
        screen.findViewById(R.id.btn_get_token).performClick();
        TextView number = screen.findViewById(R.id.txt_token_no);
        assertTrue(await(() -> number.getText().toString().endsWith(": 2")));
        assertEquals(2, server.store().find("clinic_tokens", "UserDetailID", userId).get(0).get("TokenNo").getAsInt());
    }

    @Test
    public void aTokenWithAFeeIsGivenOnlyOncePaid() throws Exception {
        String userId = signIn("9876500005");
        String doctor = doctor("Dr. Ravi Kumar");
        session(doctor, 1, 200);

        BookTokenActivity screen = openBookToken(doctor);
        screen.findViewById(R.id.btn_get_token).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null));
        assertEquals("Transaction Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(server.store().find("clinic_tokens", "UserDetailID", userId).isEmpty());

        server.config().put("paytm.status", "TXN_SUCCESS");
        screen.findViewById(R.id.btn_get_token).performClick();
        TextView number = screen.findViewById(R.id.txt_token_no);
        assertTrue(await(() -> number.getText().toString().endsWith(": 1")));
        String queueId = server.store().find("clinic_tokens", "UserDetailID", userId).get(0).get("id").getAsString();
        assertTrue(await(() -> server.store().find("clinic_payments", "PatientQueueId", queueId).size() == 1));
    }

    @Test
    public void bookTokenWithADoctorWithoutClinicsShowsTheServersMessage() throws Exception {
        signIn("9876500006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTokenActivity.class).putExtra("DoctorAssistantId", doctor("Dr. Ravi Kumar"));
        Robolectric.buildActivity(BookTokenActivity.class, intent).setup();
        assertTrue(await(() -> alert().equals("No clinic found for the doctor")));
    }

    @Test
    public void bookAppointmentBooksAFreeSlotOfTheDay() throws Exception {
        String userId = signIn("9876500007");
        BookAppointmentNewActivity screen = openSlots(clinicDoctor(0));
        ListView slots = screen.findViewById(R.id.lv_slots);
        slots.performItemClick(null, 0, 0);
        assertTrue(await(() -> alert().startsWith("Your appointment is booked for")));
        assertEquals(1, server.store().find("appt_clinic_bookings", "UserDetailId", userId).size());
        assertTrue(await(() -> server.store().list("clinic_slot_holds").isEmpty()));
    }

    @Test
    public void anAppointmentWithAFeeIsBookedOnlyOncePaid() throws Exception {
        String userId = signIn("9876500008");
        BookAppointmentNewActivity screen = openSlots(clinicDoctor(300));
        ListView slots = screen.findViewById(R.id.lv_slots);
        slots.performItemClick(null, 0, 0);
        assertTrue(await(() -> alert().equals("Transaction Failed")));
        assertTrue(server.store().find("appt_clinic_bookings", "UserDetailId", userId).isEmpty());

        server.config().put("paytm.status", "TXN_SUCCESS");
        slots.performItemClick(null, 0, 0);
        assertTrue(await(() -> server.store().find("appt_clinic_bookings", "UserDetailId", userId).size() == 1));
        assertEquals("TXN_SUCCESS", server.store().find("clinic_payments", "UserDetailId", userId).get(1).get("TXNSTATUS").getAsString());
    }

    @Test
    public void aSlotAnotherPatientIsBookingIsRefused() throws Exception {
        String userId = signIn("9876500009");
        String doctor = clinicDoctor(0);
        BookAppointmentNewActivity screen = openSlots(doctor);
        JsonObject hold = new JsonObject();
        hold.addProperty("SubSlotId", server.store().find("appt_clinic_timings", "DoctorAssistantId", doctor).get(0).get("id").getAsString() + "-" + tomorrow() + "-1000");
        hold.addProperty("UserDetailId", "someone-else");
        server.store().put("clinic_slot_holds", hold);
        ((ListView) screen.findViewById(R.id.lv_slots)).performItemClick(null, 0, 0);
        assertTrue(await(() -> alert().equals("This time slot is already booked. Please choose another slot.")));
        assertTrue(server.store().find("appt_clinic_bookings", "UserDetailId", userId).isEmpty());
    }

    /** A doctor who sits at City Care Clinic every day, 10:00 to 11:00 in half hours, for that appointment fee. */
    private String clinicDoctor(int fee) {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("DoctorName", "Dr. Ravi Kumar");
        doctor.addProperty("FullAmountForBookAppointment", fee);
        doctor.addProperty("IsTakeAmountForAppointment", fee > 0 ? 1 : 0);
        String id = server.store().put("clinic_doctors", doctor);
        JsonObject clinic = new JsonObject();
        clinic.addProperty("DoctorAssistantId", id);
        clinic.addProperty("LocationId", "L2");
        clinic.addProperty("Location", "City Care Clinic");
        server.store().put("appt_clinic_locations", clinic);
        JsonObject timing = clinic.deepCopy();
        timing.addProperty("FromDate", "01-Jan-2026");
        timing.addProperty("ToDate", "31-Dec-2030");
        timing.add("WeekDayList", new com.google.gson.Gson().toJsonTree(new int[] {1, 2, 3, 4, 5, 6, 7}));
        timing.addProperty("FromTime", "10:00AM");
        timing.addProperty("ToTime", "11:00AM");
        timing.addProperty("SubSlotMinutes", 30);
        server.store().put("appt_clinic_timings", timing);
        return id;
    }

    /** The booking screen for that doctor showing tomorrow's free slots. */
    private BookAppointmentNewActivity openSlots(String doctorId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAppointmentNewActivity.class).putExtra("DoctorAssistantId", doctorId);
        BookAppointmentNewActivity screen = Robolectric.buildActivity(BookAppointmentNewActivity.class, intent).setup().get();
        assertTrue(await(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("get_doctor_appointment_fees"))));
        ((EditText) screen.findViewById(R.id.edt_appointment_date)).setText(tomorrow());
        screen.findViewById(R.id.btn_show_slots).performClick();
        ListView slots = screen.findViewById(R.id.lv_slots);
        assertTrue(await(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2));
        return screen;
    }

    /** The screen for that doctor, once it shows the sitting of the first clinic. */
    private BookTokenActivity openBookToken(String doctorId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTokenActivity.class).putExtra("DoctorAssistantId", doctorId);
        BookTokenActivity screen = Robolectric.buildActivity(BookTokenActivity.class, intent).setup().get();
        TextView timings = screen.findViewById(R.id.txt_timings);
        assertTrue(await(() -> "10:00 - 13:00".equals(timings.getText().toString())));
        return screen;
    }

    private static String tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime());
    }

    /** The message of the alert shown last, or "". */
    private static String alert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String row(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    private String doctor(String name) {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("DoctorName", name);
        doctor.addProperty("Specialization", "General Medicine");
        return server.store().put("clinic_doctors", doctor);
    }

    /** Today's sitting of the doctor at City Care Clinic, seeing that token number now; a fee above 0 is taken for a token. */
    private String session(String doctorId, int inProcess, int fee) {
        JsonObject session = new JsonObject();
        session.addProperty("DoctorAssistantId", doctorId);
        session.addProperty("LocationId", "L1");
        session.addProperty("Location", "City Care Clinic");
        session.addProperty("FromTime", "10:00");
        session.addProperty("ToTime", "13:00");
        session.addProperty("IsDoctorAvailable", 1);
        session.addProperty("InProcessTokenNo", inProcess);
        session.addProperty("DoctorTokenfees", fee);
        session.addProperty("IsTakeAmountForToken", fee > 0 ? 1 : 0);
        return server.store().put("clinic_sessions", session);
    }

    private String token(String sessionId, String userDetailId, int number) {
        JsonObject session = server.store().get("clinic_sessions", sessionId);
        JsonObject token = new JsonObject();
        token.addProperty("TimeSlotId", sessionId);
        token.addProperty("DoctorAssistantId", session.get("DoctorAssistantId").getAsString());
        token.addProperty("LocationId", "L1");
        token.addProperty("Location", "City Care Clinic");
        token.addProperty("DoctorName", "Dr. Ravi Kumar");
        token.addProperty("UserDetailID", userDetailId);
        token.addProperty("Username", "Asha Rao");
        token.addProperty("TokenNo", number);
        token.addProperty("QueueDateTime", "2026-12-15 10:00");
        token.addProperty("IsDeleted", 0);
        return server.store().put("clinic_tokens", token);
    }

    /** A clinic booking as the booking command keeps it; "1" when the clinic cancelled it. */
    private void appointment(String userDetailId, String doctorId, String deleted) {
        JsonObject appointment = new JsonObject();
        appointment.addProperty("UserDetailId", userDetailId);
        appointment.addProperty("DoctorAssistantID", doctorId);
        appointment.addProperty("AppointmentDateTime", "2026-12-20 10:30AM");
        appointment.addProperty("LocationId", "L1");
        appointment.addProperty("IsDeleted", deleted);
        server.store().put("appt_clinic_bookings", appointment);
    }
}
