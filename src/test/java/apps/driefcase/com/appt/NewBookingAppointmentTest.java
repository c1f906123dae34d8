/*
 * Drives the clinic booking screen against a fake server whose store each test seeds through
 * clinic(). clinic() writes one clinic location and one timing window for the doctor id DA1, which
 * open() passes in the extras. open() builds the screen and waits for its start-up timing
 * requests. tapDay and tomorrowsHours then pick a day on the calendar and wait for its hour rows,
 * and shownMessage reads whatever alert the screen raises. Each test signs in with a different
 * phone number before seeding.
 */
package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.ConfirmBookAppointmentActivity;
import apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment.NewBookingAppointmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Booking a clinic visit: the doctor from the extras, a clinic, a day on the calendar and a time, then the confirm screen. */
public class NewBookingAppointmentTest extends ApptTest {

    @Test
    public void aDayAndATimeOnTheCalendarGoOnToTheConfirmScreen() throws Exception {
        signIn("9876500021");
        clinic("Mon Tue Wed Thu Fri Sat Sun");
        NewBookingAppointmentActivity screen = open();
        // Tomorrow's window lies wholly ahead whatever time the test runs, unlike today's. The
        // default 9:00AM to 11:00AM window gives two hour rows, 9AM and 10AM.
        RecyclerView hours = tomorrowsHours(screen);
        assertEquals("9AM", ((TextView) hours.getChildAt(0).findViewById(R.id.tv_hour)).getText().toString());
        hours.getChildAt(0).findViewById(R.id.tv_hour).performClick();
        // Tapping 9AM fills the minutes list with the two half-hour starts, :00 and :30. Picking
        // the second one makes the start time 9:30AM, which is checked below.
        RecyclerView minutes = screen.findViewById(R.id.rv_minute);
        assertTrue(await(() -> minutes.getChildCount() == 2));
        minutes.getChildAt(1).findViewById(R.id.ll_hour_minute).performClick();
        // An await whose condition already holds, used only to let work queued by the tap run
        // before Confirm is pressed.
        await(() -> true);

        screen.findViewById(R.id.btnConfirm).performClick();
        Intent confirm = awaitScreen(screen, ConfirmBookAppointmentActivity.class);
        assertNotNull(confirm);
        // The booking travels in one bundle extra. Its date is compared by day only, through
        // day(), because the stored Date carries a time of day that tomorrow() need not match.
        Bundle booking = confirm.getBundleExtra("bundleDATA");
        assertEquals("9:30AM", booking.getString("appintmentstarttime"));
        assertEquals("L1", booking.getString("LocationId"));
        assertEquals(day(tomorrow()), day((Date) booking.getSerializable("appointmentdatetime")));
    }

    @Test
    public void aDayTheDoctorDoesNotSitOffersNoTimeAndNothingToConfirm() throws Exception {
        signIn("9876500022");
        Calendar tomorrow = tomorrow();
        // EEE in English gives the same three-letter names that clinic() parses, for example Wed.
        String tomorrowName = new SimpleDateFormat("EEE", Locale.ENGLISH).format(tomorrow.getTime());
        // Removing a name leaves a double space in the middle or a space at an end. Both are
        // removed because split(" ") would then yield an empty name, and indexOf of an empty
        // string is 0, which clinic() would turn into Sunday.
        clinic("Mon Tue Wed Thu Fri Sat Sun".replace(tomorrowName, "").trim().replace("  ", " "));
        NewBookingAppointmentActivity screen = open();

        tapDay(screen, tomorrow);
        assertEquals("Doctor is not available", shownMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.slot_layout).getVisibility());
        // The first alert is dismissed so that shownMessage waits for the alert Confirm raises,
        // instead of returning this one while it is still showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please fill all the details", shownMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aLongerVisitThanTheSlotsLeftThatDayIsRefused() throws Exception {
        signIn("9876500023");
        clinic("Mon Tue Wed Thu Fri Sat Sun");
        RecyclerView hours = tomorrowsHours(open());
        // Row 1 is 10AM and its minute row 1 is 10:30AM. A 1 Hour visit needs two half-hour slots,
        // 10:30 and 11:00, but the window ends at 11:00AM, so just one slot remains.
        hours.getChildAt(1).findViewById(R.id.tv_hour).performClick();
        RecyclerView minutes = hours.getRootView().findViewById(R.id.rv_minute);
        assertTrue(await(() -> minutes.getChildCount() == 2));
        Spinner duration = hours.getRootView().findViewById(R.id.spinner_slot_duration);
        // The duration list is checked by its text before position 1 is selected, so a reordered
        // list fails here rather than at the message.
        assertEquals("1 Hour", duration.getAdapter().getItem(1));
        duration.setSelection(1);
        await(() -> true);
        minutes.getChildAt(1).findViewById(R.id.ll_hour_minute).performClick();
        assertEquals("Only 1 continuous slots are available", shownMessage());
    }

    @Test
    public void todayAfterItsLastTimeSaysThereIsNoTimeSlot() throws Exception {
        signIn("9876500024");
        // A window from midnight to half past midnight is over for nearly all of the day, so
        // today, which open() shows first, already has no time left.
        clinic("Mon Tue Wed Thu Fri Sat Sun", "12:00AM", "12:30AM");
        open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_time_slot_for_date), shownMessage());
    }

    /** Taps tomorrow on the calendar; returns the hours of its times once they show. */
    private RecyclerView tomorrowsHours(NewBookingAppointmentActivity screen) throws Exception {
        tapDay(screen, tomorrow());
        RecyclerView hours = screen.findViewById(R.id.rv_hour);
        // Waits for visibility and for exactly two rows, the 9AM and 10AM of the window clinic()
        // writes by default.
        assertTrue(await(() -> hours.getVisibility() == View.VISIBLE && hours.getChildCount() == 2));
        return hours;
    }

    /**
     * Returns now plus one calendar day, keeping the current time of day. The add rolls into the
     * next month, so the 31st becomes the 1st, which tapDay handles by turning the page.
     */
    private static Calendar tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow;
    }

    /**
     * Waits for the newest alert to be showing, then returns its message. String.valueOf turns a
     * missing message into the text null, so a comparison fails instead of throwing.
     */
    private static String shownMessage() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Formats a Calendar or a Date as dd-MM-yyyy, so two moments on the same day compare equal
     * whatever their times.
     */
    private static String day(Object date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date instanceof Calendar ? ((Calendar) date).getTime() : date);
    }

    /** Dr. Meera Shah (DA1) sits at Green Park Clinic (L1) from 9:00AM to 11:00AM in half-hour slots on those days, for two months from today. */
    private void clinic(String days) {
        clinic(days, "9:00AM", "11:00AM");
    }

    /**
     * Writes one location and one timing for doctor id DA1 at location L1. The timing is valid
     * from today to two months ahead, in dd-MMM-yyyy dates, with 30-minute sub-slots between from
     * and to.
     */
    private void clinic(String days, String from, String to) {
        JsonObject location = new JsonObject();
        location.addProperty("DoctorAssistantId", "DA1");
        location.addProperty("LocationId", "L1");
        location.addProperty("Location", "Green Park");
        location.addProperty("IsChecked", true);
        location.addProperty("IsDeleted", false);
        server.store().put("appt_clinic_locations", location);
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        JsonObject timing = new JsonObject();
        timing.addProperty("DoctorAssistantId", "DA1");
        timing.addProperty("LocationId", "L1");
        timing.addProperty("FromDate", format.format(day.getTime()));
        // The same Calendar is moved only after FromDate has been written, so the one object
        // serves for both ends of the range.
        day.add(Calendar.MONTH, 2);
        timing.addProperty("ToDate", format.format(day.getTime()));
        JsonArray weekDays = new JsonArray();
        for (String name : days.split(" ")) {
            // Each name's index in the packed string, divided by 3 and plus 1, numbers Sunday as 1
            // through Saturday as 7, matching Calendar.DAY_OF_WEEK. For example, Mon sits at index
            // 3 and gives 2. A name that is not found gives -1, which integer division turns into
            // 0, so it counts as Sunday.
            weekDays.add(1 + "SunMonTueWedThuFriSat".indexOf(name) / 3);
        }
        timing.add("WeekDayList", weekDays);
        timing.addProperty("FromTime", from);
        timing.addProperty("ToTime", to);
        timing.addProperty("SubSlotMinutes", 30);
        server.store().put("appt_clinic_timings", timing);
    }

    /** The screen as a doctor's page opens it for the signed-in patient, once it has shown today. */
    private NewBookingAppointmentActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookingAppointmentActivity.class);
        // This is the same doctor id that clinic() writes into the location and the timing.
        intent.putExtra("DoctorAssistantId", "DA1");
        intent.putExtra("DoctorName", "Meera Shah");
        intent.putExtra("PatientName", "Asha Rao");
        NewBookingAppointmentActivity screen = Robolectric.buildActivity(NewBookingAppointmentActivity.class, intent).setup().get();
        // The clinic's days for the calendar, then today's times (today is one of the clinic's days).
        assertTrue(await(() -> server.requests().stream().filter(r -> r.path().endsWith("/api_list_doctor_timings")).count() == 2));
        // Then waits on the last request's path before handing back the screen.
        awaitRequest(server.requests().get(server.requests().size() - 1).path());
        return screen;
    }

    /** Opens the calendar and taps that day (turning to the next month when the day is in it). */
    private void tapDay(NewBookingAppointmentActivity screen, Calendar day) throws Exception {
        screen.findViewById(R.id.tv_selectDay).performClick();
        // Only the month is compared, so a day that falls in the next month needs one tap on the
        // next button first.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            screen.findViewById(R.id.nextbtn).performClick();
            await(() -> true);
        }
        View calendar = screen.findViewById(R.id.calendarView);
        String text = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        // The cell is waited for after the page turns, then looked up again for the click, because
        // the lambda does not keep its result.
        assertTrue(await(() -> dayView(calendar, text) != null));
        dayView(calendar, text).performClick();
    }

    /**
     * Searches depth first for a shown CheckedTextView whose text is the day number. isShown skips
     * hidden cells, and the first match in child order wins. Returns null when nothing matches.
     */
    private static View dayView(View view, String text) {
        if (view instanceof CheckedTextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
