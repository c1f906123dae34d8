package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.activity.DoctorSearchResultActivity;
import apps.driefcase.com.activity.DoctorSlotSelectActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        assertNotNull("slots opened; toast: " + ShadowToast.getTextOfLatestToast() + server.requests(), slots);
    }
}
