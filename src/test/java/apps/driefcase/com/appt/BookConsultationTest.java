/*
 * Walks the teleconsultation booking flow screen by screen. Each activity is built from the Intent
 * the previous one started, because Robolectric records started activities instead of launching
 * them. The private helpers nest: search fills in the consultation screen; toFirstSlot follows the
 * results to the slot picker and taps a day and a time; toBookingDetails books through to the fee
 * screen; and toPaymentPage presses Pay to reach the payment WebView. The payment page is driven
 * by fetching it over HTTP and following its links with tapLink, then handing the return address
 * to the WebView client as a finished page. Results are read from the screens, the server's
 * recorded requests and the orders in its store.
 */
package apps.driefcase.com.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.AppointmentDetailViewActivity;
import apps.driefcase.com.activity.AppointmentSlotsListActivity;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.DoctorDetailsPaymentDetailsActivity;
import apps.driefcase.com.activity.DoctorSearchResultActivity;
import apps.driefcase.com.activity.DoctorSlotSelectActivity;
import apps.driefcase.com.activity.PaymentWebViewActivity;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a teleconsultation: search a doctor, pick a slot, pay on the HSPA's page, see the appointment. */
public class BookConsultationTest extends ApptTest {

    @Test
    public void searchPayAndSeeAppointment() throws Exception {
        PaymentWebViewActivity paying = toPaymentPage(1, "Asha"); // Bengaluru, a paid consultation
        // The HSPA's page in the WebView: the user taps Pay and the page returns to the app's address.
        WebView web = paying.findViewById(R.id.paymentWebView);
        // Fetches the page the WebView was told to load, follows its pay link, then takes that
        // page's return link; all pages are fetched by the test itself.
        String back = tapLink(tapLink(shadowOf(web).getLastLoadedUrl(), "pay"), "return");
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished with
        // the return address itself, as the real WebView would once the page returned.
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        Intent booked = awaitScreen(paying, AppointmentDetailViewActivity.class);
        assertNotNull(booked);

        AppointmentDetailViewActivity detail = Robolectric.buildActivity(AppointmentDetailViewActivity.class, booked).setup().get();
        assertEquals("Dr. Asha Rao", ((TextView) detail.findViewById(R.id.doctorName)).getText().toString());
        // The store holds only this booking, so get(0) is its order.
        JsonObject order = server.store().list("appt_orders").get(0);
        assertEquals("CONFIRMED", order.get("state").getAsString());
        assertEquals("PAID", order.getAsJsonObject("payment").get("status").getAsString());

        detail.findViewById(R.id.btnAllAppointments).performClick(); // the new booking is in the list
        Intent all = awaitScreen(detail, AppointmentSlotsListActivity.class);
        RecyclerView rows = Robolectric.buildActivity(AppointmentSlotsListActivity.class, all).setup().get().findViewById(R.id.rvAppointmentList);
        // Waits for the row to be laid out before reading its doctor name.
        assertTrue(await(() -> rows.getChildCount() == 1));
        assertEquals("Dr. Asha Rao", ((TextView) rows.getChildAt(0).findViewById(R.id.doctorName)).getText().toString());
    }

    @Test
    public void paidBookingCancelsFromItsDetailScreen() throws Exception {
        PaymentWebViewActivity paying = toPaymentPage(1, "Asha");
        WebView web = paying.findViewById(R.id.paymentWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, tapLink(tapLink(shadowOf(web).getLastLoadedUrl(), "pay"), "return"));
        AppointmentDetailViewActivity detail = Robolectric.buildActivity(AppointmentDetailViewActivity.class, awaitScreen(paying, AppointmentDetailViewActivity.class)).setup().get();
        // The languages line is checked here on a detail reached after payment, not from the list.
        assertEquals("Speaks English, Hindi, Kannada", ((TextView) detail.findViewById(R.id.languages)).getText().toString());
        detail.findViewById(R.id.cancelAppointment).performClick();
        // Polls the stored flag, so the test passes only once the cancel request has been handled.
        assertTrue(await(() -> server.store().list("appt_orders").get(0).get("isOrderCanceled").getAsBoolean()));
    }

    @Test
    public void bookingConfirmedAfterTheFirstStatusCheckStillOpens() throws Exception {
        PaymentWebViewActivity paying = toPaymentPage(1, "Asha");
        WebView web = paying.findViewById(R.id.paymentWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, tapLink(tapLink(shadowOf(web).getLastLoadedUrl(), "pay"), "return"));
        // The HSPA's confirmation lands only after the app first asks how the booking stands.
        assertTrue(await(() -> "CONFIRMED".equals(server.store().list("appt_orders").get(0).get("state").getAsString())));
        // The order is set back to INITIALIZED so the app's first status request finds it pending.
        // Once that request has been answered and read, the order is set CONFIRMED again. The
        // detail screen must still open, which means the app has to ask more than once.
        String id = server.store().list("appt_orders").get(0).get("id").getAsString();
        JsonObject state = new JsonObject();
        state.addProperty("state", "INITIALIZED");
        server.store().update("appt_orders", id, state);
        awaitRequest("/eua/get/init/appointmentStatus");
        state.addProperty("state", "CONFIRMED");
        server.store().update("appt_orders", id, state);
        assertNotNull(awaitScreen(paying, AppointmentDetailViewActivity.class));
    }

    @Test
    public void cancelledPaymentBooksNothing() throws Exception {
        PaymentWebViewActivity paying = toPaymentPage(1, "Asha");
        WebView web = paying.findViewById(R.id.paymentWebView);
        // Follows the cancel link instead of pay, so the page records a failed payment before it
        // returns.
        String back = tapLink(tapLink(shadowOf(web).getLastLoadedUrl(), "cancel"), "return");
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        awaitRequest("/eua/get/init/appointmentStatus"); // the app asks how the booking stands
        // No detail screen is started for a booking whose payment failed.
        assertNull(shadowOf(paying).getNextStartedActivity());
        JsonObject order = server.store().list("appt_orders").get(0);
        assertEquals("INITIALIZED", order.get("state").getAsString());
        assertEquals("FAILED", order.getAsJsonObject("payment").get("status").getAsString());
    }

    @Test
    public void freeConsultationIsConfirmedWithoutPayment() throws Exception {
        // The button text must be the confirm string, and pressing it goes straight to the detail
        // screen with no payment page.
        DoctorDetailsPaymentDetailsActivity details = toBookingDetails(2, "Vikram"); // Delhi, fee 0
        Button confirm = details.findViewById(R.id.btnPayNow);
        assertEquals(details.getString(R.string.confirm), confirm.getText().toString());
        confirm.performClick();
        Intent booked = awaitScreen(details, AppointmentDetailViewActivity.class);
        JsonObject order = server.store().list("appt_orders").get(0);
        assertEquals("CONFIRMED", order.get("state").getAsString());
        assertEquals("FREE", order.getAsJsonObject("payment").get("status").getAsString());
        // Cancelling a free booking is checked too, through the stored flag.
        Robolectric.buildActivity(AppointmentDetailViewActivity.class, booked).setup().get().findViewById(R.id.cancelAppointment).performClick();
        assertTrue(await(() -> server.store().list("appt_orders").get(0).get("isOrderCanceled").getAsBoolean()));
    }

    @Test
    public void searchCoversTheDaysPickedOnTheCalendar() throws Exception {
        withAbha("9876500001", "asha.rao@abdm", "91-1111-2222-3333");
        // Built directly rather than from home; awaitRequest lets the ABHA list load before the
        // calendar is opened.
        BookConsultationActivity book = Robolectric.buildActivity(BookConsultationActivity.class).setup().get();
        awaitRequest("/get/user/AbhaList");
        book.findViewById(R.id.dateLayout).performClick();
        // Two and four days ahead: a range that does not start today, unlike the default range.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, 2);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, 4);
        // The calendar sits in a dialog that takes time to lay out, so the test waits until the
        // first day's enabled cell can be found.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && dayView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarDay.from(first)) != null));
        View calendar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tapping two days selects the range from the first to the last.
        dayView(calendar, CalendarDay.from(first)).performClick();
        dayView(calendar, CalendarDay.from(last)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        SimpleDateFormat shown = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // The label shows the range as dd-MMM-yyyy TO dd-MMM-yyyy, in English month names.
        assertEquals(shown.format(first.getTime()) + " TO " + shown.format(last.getTime()),
                ((TextView) book.findViewById(R.id.tvDate)).getText().toString());

        Spinner city = book.findViewById(R.id.searchableCitySpinner);
        // Selects without animation; the wait lets the spinner bind its selected view before
        // search is tapped.
        city.setSelection(1, false);
        await(() -> city.getSelectedView() != null);
        book.findViewById(R.id.btnFindDoctor).performClick();
        awaitRequest("/eua/searchDoctor");
        SimpleDateFormat sent = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        JsonObject request = server.requests().stream().filter(r -> r.path().equals("/eua/searchDoctor")).findFirst().get().json();
        // The request must cover whole days: midnight of the first day through 23:59:59 of the
        // last, as local date text with no zone.
        assertEquals(sent.format(first.getTime()) + "T00:00:00", request.get("StartDate").getAsString());
        assertEquals(sent.format(last.getTime()) + "T23:59:59", request.get("EndDate").getAsString());
    }

    @Test
    public void aPhoneOnNewYorkTimeShowsTheWeekItSearches() throws Exception {
        // Overrides the zone that the @Before setup installed, for this test alone; restoreZone
        // puts the saved default back afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // the default date text names the zone "EST" or "EDT"
        withAbha("9876500002", "asha.rao@abdm", "91-1111-2222-3333");
        BookConsultationActivity book = Robolectric.buildActivity(BookConsultationActivity.class).setup().get();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, 7);
        SimpleDateFormat shown = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // The default range runs from today to seven days on, and the label must still read
        // correctly when the zone name is not in the GMT+0530 form.
        assertEquals(shown.format(Calendar.getInstance().getTime()) + " TO " + shown.format(last.getTime()),
                ((TextView) book.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void aPhoneOnNewYorkTimeTakesTheDayPickedForTheSlots() throws Exception {
        // New York time again, this time carried through the whole flow up to the slot screen.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DoctorSlotSelectActivity slot = toFirstSlotTomorrow(1, "Asha");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String shown = ((TextView) slot.findViewById(R.id.slotDate)).getText().toString();
        // The shown text is passed as the failure message; only its start, the weekday and date,
        // is compared.
        assertTrue(shown, shown.startsWith(new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH).format(tomorrow.getTime())));
    }

    @Test
    public void aDayInsideTheSearchedWeekBooksThatDaysSlot() throws Exception {
        DoctorSlotSelectActivity slot = toFirstSlotTomorrow(1, "Asha"); // today has a 10:00 slot too
        // The fulfillment id joins S-, the doctor id D1 and the slot's start, so it shows that
        // tomorrow's 10:00 slot was booked and not today's.
        assertEquals("S-D1-" + dayFromToday(1) + "T10:00:00", bookedSlotId(slot));
    }

    @Test
    public void theLastDayOfTheSearchedWeekHasItsSlots() throws Exception {
        // days is 7 with city 1; toFirstSlot turns the calendar page when that day falls in the
        // next month.
        DoctorSlotSelectActivity slot = toFirstSlot(7, 1, "Asha"); // the default search ends seven days from today
        assertEquals("S-D1-" + dayFromToday(7) + "T10:00:00", bookedSlotId(slot));
    }

    /** Books the slot on the screen and returns the fulfillment id that the booking sent. */
    private String bookedSlotId(DoctorSlotSelectActivity slot) throws Exception {
        slot.findViewById(R.id.btnBookNow).performClick();
        // Waits for the init request, then reads its JSON body from the server's request log.
        awaitRequest("/eua/init/bookSlot");
        JsonObject request = server.requests().stream().filter(r -> r.path().equals("/eua/init/bookSlot")).findFirst().get().json();
        return request.getAsJsonObject("fulfillment").get("id").getAsString();
    }

    /** The date (yyyy-MM-dd) so many days from today. */
    private static String dayFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // English month and digit formatting with the default zone, the same form booked and the
        // slot ids use.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void searchWithoutMatchSaysNoDoctors() throws Exception {
        // No Bengaluru doctor matches the name, so the screen stays where it is and shows a toast.
        BookConsultationActivity book = search(1, "Nobody");
        assertTrue(await(() -> book.getString(R.string.no_doctors_available).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void slotTakenMeanwhileIsNotBooked() throws Exception {
        DoctorSlotSelectActivity slot = toFirstSlotTomorrow(1, "Asha");
        // Another patient's order for tomorrow at 10:00 is confirmed after the slot screen has
        // loaded, so the slot was free when picked but is taken when booked.
        booked("91-9999-8888-7777", 1, false); // another patient's booking of the same slot is confirmed first
        slot.findViewById(R.id.btnBookNow).performClick();
        awaitRequest("/eua/init/bookSlot");
        assertNull(shadowOf(slot).getNextStartedActivity());
        // Only the other patient's order exists, so the refused init added none.
        assertEquals(1, server.store().list("appt_orders").size());
    }

    @Test
    public void resultsSortByFeesAndExperience() throws Exception {
        // An empty name lists every doctor in the city.
        Intent results = awaitScreen(search(1, ""), DoctorSearchResultActivity.class); // Bengaluru: Dr. Asha Rao, Dr. Kavya Nair
        DoctorSearchResultActivity found = Robolectric.buildActivity(DoctorSearchResultActivity.class, results).setup().get();
        RecyclerView doctors = found.findViewById(R.id.rv_doctor_search_result);
        assertEquals(2, doctors.getAdapter().getItemCount());
        found.findViewById(R.id.sortByLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.consultationFees).performClick();
        // Sorting by fees puts Dr. Kavya Nair first, and sorting by name then puts Dr. Asha Rao
        // first; each await covers the list's redraw.
        assertTrue(await(() -> firstDoctor(doctors).equals("Dr. Kavya Nair")));
        found.findViewById(R.id.sortByLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doctorName).performClick();
        assertTrue(await(() -> firstDoctor(doctors).equals("Dr. Asha Rao")));
    }

    private static String firstDoctor(RecyclerView doctors) {
        // Returns an empty string while no rows are laid out, so await can poll it without a null
        // check.
        return doctors.getChildCount() == 0 ? "" : ((TextView) doctors.getChildAt(0).findViewById(R.id.doctorName)).getText().toString();
    }

    @Test
    public void userWithoutAbhaIsAskedToCreateOne() throws Exception {
        // Signed in without an ABHA record, unlike the tests that call withAbha.
        DriefCaseApplication.setTrackingId(signIn("9876500008"));
        BookConsultationActivity book = Robolectric.buildActivity(BookConsultationActivity.class).setup().get();
        // Waits for the custom dialog by its title view, so an unrelated dialog shown earlier is
        // not mistaken for it.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null));
        Dialog noAbha = ShadowDialog.getLatestDialog();
        assertEquals(book.getString(R.string.no_abha_connected), ((TextView) noAbha.findViewById(R.id.dialog_title)).getText().toString());
        noAbha.findViewById(R.id.positiveButton).performClick();
        // The dialog's positive button is expected to open ABHA creation through Aadhaar.
        assertNotNull(awaitScreen(book, CreateAbhaNumberUsingAadhaar.class));
    }

    @Test
    public void abhaAddressWithoutNumberAsksForKyc() throws Exception {
        withAbha("9876500013", "asha.rao@abdm", ""); // an ABHA address whose KYC (ABHA number) is pending
        BookConsultationActivity book = Robolectric.buildActivity(BookConsultationActivity.class).setup().get();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && book.getString(R.string.complete_kyc_verification_to_book_appointment)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The negative button is expected to leave for home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(awaitScreen(book, AppNavigationActivity.class));
    }

    /** The consultation screen with the city at that place of its list picked and the doctor's name typed; Search tapped. */
    private BookConsultationActivity search(int cityAt, String doctorName) throws Exception {
        withAbha("9876500001", "asha.rao@abdm", "91-1111-2222-3333");
        BookConsultationActivity book = fromHome();
        Spinner city = book.findViewById(R.id.searchableCitySpinner);
        city.setSelection(cityAt, false); // the list is sorted after "Select City": Bengaluru, Delhi, Mumbai
        // Waits until the spinner shows a real city, not the Select City prompt at index 0.
        await(() -> city.getSelectedView() != null && !"Select City".contentEquals(((TextView) city.getSelectedView()).getText()));
        ((EditText) book.findViewById(R.id.etDoctorName)).setText(doctorName);
        // Returns right after the tap; callers wait for the results screen or a toast themselves.
        book.findViewById(R.id.btnFindDoctor).performClick();
        return book;
    }

    /** Tomorrow's first slot of the first doctor found, booked: the fee and the Pay (or Confirm) button. */
    private DoctorDetailsPaymentDetailsActivity toBookingDetails(int cityAt, String doctorName) throws Exception {
        DoctorSlotSelectActivity slot = toFirstSlotTomorrow(cityAt, doctorName);
        slot.findViewById(R.id.btnBookNow).performClick();
        Intent details = awaitScreen(slot, DoctorDetailsPaymentDetailsActivity.class);
        // The message includes the latest toast, so a failure shows why the details screen did not
        // open.
        assertNotNull("booking details opened; toast: " + ShadowToast.getTextOfLatestToast(), details);
        return Robolectric.buildActivity(DoctorDetailsPaymentDetailsActivity.class, details).setup().get();
    }

    /** Search, the first doctor found, tomorrow (today's slots may have passed), its first slot tapped. */
    private DoctorSlotSelectActivity toFirstSlotTomorrow(int cityAt, String doctorName) throws Exception {
        // One day ahead; toFirstSlot counts the day from today.
        return toFirstSlot(1, cityAt, doctorName);
    }

    /** Search (today to seven days on), the first doctor found, the day that many days from today, its first slot tapped. */
    private DoctorSlotSelectActivity toFirstSlot(int days, int cityAt, String doctorName) throws Exception {
        BookConsultationActivity book = search(cityAt, doctorName);
        Intent results = awaitScreen(book, DoctorSearchResultActivity.class);
        assertNotNull("results opened; toast: " + ShadowToast.getTextOfLatestToast(), results);

        DoctorSearchResultActivity found = Robolectric.buildActivity(DoctorSearchResultActivity.class, results).setup().get();
        RecyclerView doctors = found.findViewById(R.id.rv_doctor_search_result);
        await(() -> doctors.getChildCount() > 0);
        // contains rather than equals, because the row shows the name with its Dr. prefix and
        // surname.
        assertTrue(((TextView) doctors.getChildAt(0).findViewById(R.id.doctorName)).getText().toString().contains(doctorName));
        // Tapping the row, not a button inside it, opens the slot picker.
        doctors.getChildAt(0).performClick();
        Intent slots = awaitScreen(found, DoctorSlotSelectActivity.class);
        assertNotNull(slots);

        DoctorSlotSelectActivity slot = Robolectric.buildActivity(DoctorSlotSelectActivity.class, slots).setup().get();
        slot.findViewById(R.id.selectDateLayout).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // The date picker is a dialog; the test waits for it before checking which month page it
        // shows.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) { // the day is on the next month's page
            ((MaterialCalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.calendarView)).goToNext();
        }
        // The day's cell exists only once the right month page has been drawn.
        assertTrue(await(() -> dayView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarDay.from(day)) != null));
        dayView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarDay.from(day)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        RecyclerView times = slot.findViewById(R.id.rvTimeSlots);
        await(() -> times.getChildCount() > 0);
        // Every seeded slot starts at 10:00 and lasts half an hour, so the first row reads 10:00
        // AM - 10:30 AM.
        assertEquals("10:00 AM - 10:30 AM", ((TextView) times.getChildAt(0).findViewById(R.id.slotTime)).getText().toString());
        // Pressing Book before a time is chosen must only show a toast; the first time is picked
        // only after that check.
        slot.findViewById(R.id.btnBookNow).performClick();
        assertEquals(slot.getString(R.string.please_select_time_slot), ShadowToast.getTextOfLatestToast());
        // The tap goes to the slotTime view inside the row, which takes the selection.
        times.getChildAt(0).findViewById(R.id.slotTime).performClick();
        return slot;
    }

    /** A paid consultation booked up to its fee, Pay now tapped: the payment page. */
    private PaymentWebViewActivity toPaymentPage(int cityAt, String doctorName) throws Exception {
        DoctorDetailsPaymentDetailsActivity details = toBookingDetails(cityAt, doctorName);
        // The fee reads as the rupee sign, a space and 300.
        assertEquals("\u20B9 300", ((TextView) details.findViewById(R.id.totalPayable)).getText().toString());
        details.findViewById(R.id.btnPayNow).performClick();
        Intent page = awaitScreen(details, PaymentWebViewActivity.class);
        assertNotNull(page);
        return Robolectric.buildActivity(PaymentWebViewActivity.class, page).setup().get();
    }

    /** Loads the page (a link is followed as the WebView would) and returns the address of its link with that id. */
    private String tapLink(String url, String id) throws Exception {
        // The address is resolved against the server base so relative links work, and the body is
        // read as UTF-8.
        String page = new String(new URL(new URL(server.baseUrl()), url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Matches an anchor whose id attribute is followed directly by href, and captures the href
        // value.
        Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        // On a miss, the page text is the failure message.
        assertTrue(page, link.find());
        // Root-relative links get the server base prepended; absolute ones are returned as they
        // are.
        return link.group(1).startsWith("/") ? server.baseUrl() + link.group(1) : link.group(1);
    }

    /** The calendar's day cell for that day (a user taps it). */
    private static View dayView(View root, CalendarDay day) {
        // A match must be a DayView that is enabled and whose getDate, called by reflection,
        // equals the day.
        if (root.getClass().getSimpleName().equals("DayView") && ((CheckedTextView) root).isEnabled()
                && day.equals(org.robolectric.util.ReflectionHelpers.callInstanceMethod(root, "getDate"))) {
            return root;
        }
        // Otherwise searches the children depth-first and returns the first match; null when there
        // is none.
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
