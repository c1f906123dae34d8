package apps.driefcase.com.appt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.AppointmentDetailViewActivity;
import apps.driefcase.com.activity.AppointmentSlotsListActivity;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.activity.Splash;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The teleconsultation tests' few helpers: a user with an ABHA, and waits that let the app's timers run. */
abstract class ApptTest extends AppTest {

    private TimeZone zone;

    /**
     * A phone in India. The screens turn a picked day into Date.toString() text and parse it back with
     * "E MMM dd HH:mm:ss 'GMT'z yyyy": Android writes the zone as "GMT+05:30" and its parser reads the
     * "+05:30"; the JVM's parser reads "+0530", so the zone is named that way here.
     */
    @Before
    public void indianPhone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(330 * 60 * 1000, "Asia/Kolkata") {
            @Override
            public String getDisplayName(boolean daylight, int style, Locale locale) {
                return "GMT+0530";
            }
        });
        // The calendar's day labels are written by one static formatter, which keeps the zone it was made in.
        DayFormatter.DEFAULT.format(CalendarDay.today());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A signed-in user whose home screen picked their own ABHA address (as the dashboard does); returns the user id. */
    protected String withAbha(String mobile, String address, String number) {
        String userId = signIn(mobile);
        JsonObject user = server.store().find("users", "UserId", userId).get(0);
        user.addProperty("PHRID", address);
        server.store().put("users", user);
        JsonObject abha = new JsonObject();
        abha.addProperty("abhaAddress", address);
        abha.addProperty("ABHANumber", number);
        abha.addProperty("mobile", mobile);
        abha.addProperty("firstName", "Asha");
        abha.addProperty("lastName", "Rao");
        server.store().put("abha_address", abha);
        DriefCaseApplication.setTrackingId(userId);
        return userId;
    }

    /**
     * A confirmed, paid booking with Dr. Asha Rao (the stand-in's doctor D1) for the patient's ABHA number, at 10:00
     * that many days from today; returns its order id.
     */
    protected String booked(String abhaNumber, int days, boolean cancelled) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
        JsonObject payment = new JsonObject();
        payment.addProperty("status", "PAID");
        JsonObject order = new JsonObject();
        order.addProperty("transactionId", UUID.randomUUID().toString());
        order.addProperty("messageId", UUID.randomUUID().toString());
        order.addProperty("providerId", "D1");
        order.addProperty("start", date + "T10:00:00");
        order.addProperty("end", date + "T10:30:00");
        order.addProperty("abhaAddress", abhaNumber);
        order.addProperty("patientName", "Asha Rao");
        order.addProperty("state", "CONFIRMED");
        order.addProperty("isOrderCanceled", cancelled);
        order.addProperty("orderState", cancelled ? "CANCELLED" : "CONFIRMED");
        order.add("payment", payment);
        String id = server.store().put("appt_orders", order);
        JsonObject link = new JsonObject();
        link.addProperty("teleconsultationUri", server.baseUrl() + "/eua/consult/" + id);
        server.store().update("appt_orders", id, link);
        return id;
    }

    /** The app started for the signed-in user; home's first service, "Talk to a doctor" (DoctorConsult), tapped. */
    protected BookConsultationActivity fromHome() throws Exception {
        String[][] services = {{"DoctorConsult", "Talk to a doctor"}, {"HealthRecord", "Health records"}, {"Reels", "Healthy bytes"}};
        for (int i = 0; i < services.length; i++) { // home's grid shows three services at least
            JsonObject service = new JsonObject();
            service.addProperty("shortcode", services[i][0]);
            service.addProperty("servicetitle", services[i][1]);
            for (String field : new String[] {"serviceoffertext", "smallimageurl", "mediumimageurl", "bigimageurl", "serviceportraitimage", "inAppURL"}) {
                service.addProperty(field, "");
            }
            service.addProperty("sortorder", i + 1);
            server.store().put("services", service);
        }
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class, awaitStarted(splash, AppNavigationActivity.class)).setup().get();
        TextView first = home.findViewById(R.id.tvFirstServiceName);
        assertTrue(await(() -> "Talk to a doctor".contentEquals(first.getText())));
        home.findViewById(R.id.firstServiceCardImageLayout).performClick();
        BookConsultationActivity book = Robolectric.buildActivity(BookConsultationActivity.class, awaitScreen(home, BookConsultationActivity.class)).setup().get();
        awaitRequest("/get/user/AbhaList");
        return book;
    }

    /** Opens the list the way the consultation screen does ("view all appointments"). */
    protected AppointmentSlotsListActivity openList() throws Exception {
        BookConsultationActivity book = fromHome();
        book.findViewById(R.id.viewAppointmentHistory).performClick();
        Intent list = awaitScreen(book, AppointmentSlotsListActivity.class);
        assertNotNull(list);
        return Robolectric.buildActivity(AppointmentSlotsListActivity.class, list).setup().get();
    }

    /** The list's first appointment, opened with its details button. */
    protected ActivityController<AppointmentDetailViewActivity> openFirstAppointment() throws Exception {
        AppointmentSlotsListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rvAppointmentList);
        assertTrue(await(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).findViewById(R.id.btnViewDetails).performClick();
        Intent open = awaitScreen(list, AppointmentDetailViewActivity.class);
        assertNotNull(open);
        return Robolectric.buildActivity(AppointmentDetailViewActivity.class, open).setup();
    }

    /** Runs the app (its clock too: it polls with delays) until the condition holds; false when it never does. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        return until(condition, 200);
    }

    /** Runs the app until the server has been asked for that path and the app has read the answer. */
    protected void awaitRequest(String path) throws InterruptedException {
        await(() -> server.requests().stream().anyMatch(r -> r.path().equals(path)));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Runs the app until the activity starts a screen of that class; returns its Intent or null. */
    protected static Intent awaitScreen(Activity from, Class<?> screen) throws InterruptedException {
        return awaitStarted(from, screen, 200);
    }
}
