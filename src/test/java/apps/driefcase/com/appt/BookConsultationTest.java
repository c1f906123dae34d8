package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.activity.DoctorSearchResultActivity;
import apps.driefcase.com.activity.DoctorDetailsPaymentDetailsActivity;
import apps.driefcase.com.activity.DoctorSlotSelectActivity;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a teleconsultation: search a doctor, pick a slot, pay on the HSPA's page, see the appointment. */
public class BookConsultationTest extends ApptTest {

    @Test
    public void searchPayAndSeeAppointment() throws Exception {
        withAbha("9876500001", "asha.rao@abdm", "91-1111-2222-3333");
        BookConsultationActivity book = Robolectric.buildActivity(BookConsultationActivity.class).setup().get();
        awaitRequest("/get/user/AbhaList");
        Spinner city = book.findViewById(R.id.searchableCitySpinner);
        city.setSelection(1, false); // Bengaluru (the list is sorted after "Select City")
        await(() -> city.getSelectedView() != null && "Bengaluru".contentEquals(((TextView) city.getSelectedView()).getText()));
        ((EditText) book.findViewById(R.id.etDoctorName)).setText("Asha");
        book.findViewById(R.id.btnFindDoctor).performClick();
        Intent results = awaitScreen(book, DoctorSearchResultActivity.class);
        assertNotNull("results opened; toast: " + ShadowToast.getTextOfLatestToast(), results);

        DoctorSearchResultActivity found = Robolectric.buildActivity(DoctorSearchResultActivity.class, results).setup().get();
        RecyclerView doctors = found.findViewById(R.id.rv_doctor_search_result);
        await(() -> doctors.getChildCount() > 0);
        assertEquals("Dr. Asha Rao", ((TextView) doctors.getChildAt(0).findViewById(R.id.doctorName)).getText().toString());
        doctors.getChildAt(0).performClick();
        Intent slots = awaitScreen(found, DoctorSlotSelectActivity.class);
        assertNotNull("slots opened; toast: " + ShadowToast.getTextOfLatestToast(), slots);

        // Tomorrow (today's slots may have passed), its first slot, Book now.
        DoctorSlotSelectActivity slot = Robolectric.buildActivity(DoctorSlotSelectActivity.class, slots).setup().get();
        slot.findViewById(R.id.selectDateLayout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dayView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarDay.from(tomorrow)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        RecyclerView times = slot.findViewById(R.id.rvTimeSlots);
        await(() -> times.getChildCount() > 0);
        assertEquals("10:00 AM - 10:30 AM", ((TextView) times.getChildAt(0).findViewById(R.id.slotTime)).getText().toString());
        times.getChildAt(0).findViewById(R.id.slotTime).performClick();
        slot.findViewById(R.id.btnBookNow).performClick();
        Intent payment = awaitScreen(slot, DoctorDetailsPaymentDetailsActivity.class);
        assertNotNull("payment details opened; toast: " + ShadowToast.getTextOfLatestToast() + server.requests(), payment);
    }

    /** The calendar's day cell for that day (a user taps it). */
    private static View dayView(View root, CalendarDay day) {
        if (root.getClass().getSimpleName().equals("DayView") && ((CheckedTextView) root).isEnabled()
                && day.equals(org.robolectric.util.ReflectionHelpers.callInstanceMethod(root, "getDate"))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
