package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The clinic booking's confirm screen, opened with the extras the booking screen puts (doctor, clinic, sub-slots). */
public class ConfirmBookAppointmentTest extends ApptTest {

    @Test
    public void bookingForAFamilyMemberIsKeptOnTheServer() throws Exception {
        String userId = signIn("9876500011");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Kumar");
        String memberId = server.store().put("family_members", member);
        ConfirmBookAppointmentActivity screen = open("S1");
        Spinner patients = screen.findViewById(R.id.spinnerPatient);
        assertTrue(await(() -> patients.getAdapter() != null && patients.getAdapter().getCount() == 2));
        patients.setSelection(1);
        await(() -> true);

        screen.findViewById(R.id.btnBookAppointment).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String question = String.valueOf(org.robolectric.Shadows.shadowOf(confirm).getMessage());
        assertTrue(question, question.startsWith("Ravi Kumar (") && question.contains("Dr. Meera Shah at Green Park Clinic"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> server.store().list("appt_clinic_bookings").size() == 1));
        JsonObject booking = server.store().list("appt_clinic_bookings").get(0);
        assertEquals(memberId, booking.get("UserDetailId").getAsString());
        assertEquals("A1", booking.get("DoctorAssistantID").getAsString());
        assertEquals("S1", booking.getAsJsonArray("SlotList").get(0).getAsJsonObject().get("SlotId").getAsString());
        assertTrue(booking.get("AppointmentDateTime").getAsString().endsWith(" 10:30:00"));
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
        String shown = String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shown, shown.startsWith("Your appointment is booked for"));
    }

    /** The booking screen's extras for Dr. Meera Shah at Green Park, tomorrow 10:30AM to 11:00AM, one sub-slot. */
    private ConfirmBookAppointmentActivity open(String subSlotId) {
        DoctorListWrapper doctor = new DoctorListWrapper();
        doctor.setDoctorAssistantId("A1");
        doctor.setMasterDoctorId("M1");
        doctor.setFullName("Dr. Meera Shah");
        ArrayList<SubSlotListWrapper> slots = new ArrayList<>();
        slots.add(new Gson().fromJson("{\"TimeSlotId\":\"T1\",\"SubSlotId\":\"" + subSlotId
                + "\",\"FromTime\":\"10:30AM\",\"ToTime\":\"11:00AM\"}", SubSlotListWrapper.class));
        Calendar day = Calendar.getInstance();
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
        return Robolectric.buildActivity(ConfirmBookAppointmentActivity.class, intent).setup().get();
    }
}
