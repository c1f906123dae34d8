/*
 * Shows the user's booked appointments, fetched from the server for a window from one year back to
 * one year ahead, and lets the user filter them by status. fetchAppointments clears the four
 * shared lists and sends the request with abhaAddress from the intent. It parses each result entry
 * into an AppointmentListDetails, derives a display status, and adds the entry to the all list
 * plus at most one status list. displayAllAppointments then hands the all list to the adapter, and
 * the sort dialog swaps the adapter between lists without refetching. onCreate must set context,
 * adapter and swipeRefreshLayout before the first fetch.
 */
package apps.driefcase.com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AppointmentListDetails;
import apps.driefcase.com.model.DoctorSearchResultContextClass;
import apps.driefcase.com.model.FetchAppointmentListRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AppointmentListAdapter;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.RetrofitClient;
import unnamed.ToastHelper;

public class AppointmentSlotsListActivity extends AppBaseAppCompatActivity {
    private RecyclerView recyclerView;
    private AppointmentListAdapter adapter;
    /**
     * Holds this activity once onCreate runs. Toasts cast it to Activity, and the loader and sort
     * dialog are built from it.
     */
    Context context;
    private ImageView sortButton;
    private Dialog sortDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String abhaAddress;
    /**
     * The four final lists are reused across refreshes. allAppointments gets every parsed entry,
     * and each of the other three gets only the entries whose derived status matches it.
     */
    private final ArrayList allAppointments = new ArrayList();
    private final ArrayList upcomingAppointments = new ArrayList();
    private final ArrayList pastAppointments = new ArrayList();
    private final ArrayList cancelledAppointments = new ArrayList();

    private void fetchAppointments() {
        // The swipe indicator is switched off at once, because progress is shown by the
        // LoaderManager loader instead.
        if (this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }

        // The lists are emptied before the request is sent. If the call fails they stay empty, and
        // onFailure refreshes the list and shows an error toast.
        this.allAppointments.clear();
        this.upcomingAppointments.clear();
        this.pastAppointments.clear();
        this.cancelledAppointments.clear();

        // The request window runs from one calendar year before today to one year after, both
        // formatted as yyyy-MM-dd.
        Calendar subtractDate = Calendar.getInstance();
        subtractDate.add(Calendar.YEAR, -1);
        Calendar addDate = Calendar.getInstance();
        addDate.add(Calendar.YEAR, +1);
        // SimpleDateFormat uses the device's default locale and time zone for these bounds.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String subtractedDate = df.format(subtractDate.getTime());
        String addedDate = df.format(addDate.getTime());

        final FetchAppointmentListRequest fetchAppointmentListRequest = new FetchAppointmentListRequest();
        fetchAppointmentListRequest.setStartDate(subtractedDate);
        fetchAppointmentListRequest.setEndDate(addedDate);
        fetchAppointmentListRequest.setAbhaAddress(abhaAddress);

        // The logged JSON includes abhaAddress.
        AppUtils.logMessage("AppointmentSlotsListActivity", "fetch appointment request: "+new Gson().toJson(fetchAppointmentListRequest));
        Context context = this.context;
        LoaderManager.getInstance(context).show();
        // The session id travels as a separate argument. The body comes back as a raw String and
        // is parsed by hand with org.json.
        Call<String> call = RetrofitClient.getInstance("").getApiService("").bookedAppointmentList(DriefCaseApplication.getSessionId(), fetchAppointmentListRequest);
        call.enqueue(new Callback<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The lists were already cleared, so this refresh shows an empty list.
                LoaderManager.getInstance(AppointmentSlotsListActivity.this.context).dismiss();
                adapter.notifyDataSetChanged();
                ToastHelper.getInstance().showToast((Activity) AppointmentSlotsListActivity.this.context, "Unable to fetch appointments");
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                DateUtils.formatNow("HH:mm:ss");
                LoaderManager.getInstance(AppointmentSlotsListActivity.this.context).dismiss();
                // On a non-success status or a null body, only the loader is dismissed: the lists
                // stay empty and no toast appears.
                if (response.isSuccessful()) {

                    AppUtils.logMessage("AppointmentSlotsListActivity", "fetch appointment response: "+response.body());

                    if (response.body() != null) {
                        // Any missing key, wrong type or malformed timestamp in an entry throws and
                        // skips only that entry. The other entries are still parsed.
                        try {
                            JSONObject contentObj = new JSONObject(response.body());
                            // A missing or non-array "result" throws to the outer catch, which
                            // logs it. displayAllAppointments still runs and shows the "No
                            // appointments" toast.
                            JSONArray arr = contentObj.getJSONArray("result");

                            for (int i = 0; i < arr.length(); i++)
                            {
                                try {
                                JSONObject appointmentObj = arr.getJSONObject(i);
                                // Entries whose serialized form has a null "message" are dropped
                                // without logging. The test checks both the compact and the spaced
                                // spelling.
                                if (!appointmentObj.toString().contains("\"message\":null") && !appointmentObj.toString().contains("\"message\": null")) {

                                    JSONObject contextObj = appointmentObj.getJSONObject("context");

                                    // The twelve context strings are copied as they are. getString
                                    // throws on any missing key, which skips the entry.
                                    DoctorSearchResultContextClass dsrcc = new DoctorSearchResultContextClass();
                                    dsrcc.setAction(contextObj.getString("action"));
                                    dsrcc.setCity(contextObj.getString("city"));
                                    dsrcc.setConsumer_id(contextObj.getString("consumer_id"));
                                    dsrcc.setConsumer_uri(contextObj.getString("consumer_uri"));
                                    dsrcc.setCore_version(contextObj.getString("core_version"));
                                    dsrcc.setCountry(contextObj.getString("country"));
                                    dsrcc.setDomain(contextObj.getString("domain"));
                                    dsrcc.setTimestamp(contextObj.getString("timestamp"));
                                    dsrcc.setTransaction_id(contextObj.getString("transaction_id"));
                                    dsrcc.setMessage_id(contextObj.getString("message_id"));
                                    dsrcc.setProvider_id(contextObj.getString("provider_id"));
                                    dsrcc.setProvider_uri(contextObj.getString("provider_uri"));

                                    JSONObject messageObj = appointmentObj.getJSONObject("message");
                                    JSONObject orderObj = messageObj.getJSONObject("order");
                                    String appointmentStatus = orderObj.getString("state");
                                    // getBoolean accepts a JSON boolean or the strings
                                    // "true"/"false". Anything else throws and skips the entry.
                                    boolean isOrderCanceled = orderObj.getBoolean("isOrderCanceled");
                                    String appointmentId = orderObj.getString("id");

                                    JSONObject itemObj = orderObj.getJSONObject("item");
                                    JSONObject descriptorObj = itemObj.getJSONObject("descriptor");
                                    String hspaName = descriptorObj.getString("name");

                                    JSONObject fulfillmentObj = orderObj.getJSONObject("fulfillment");
                                    JSONObject tagsObj = fulfillmentObj.getJSONObject("tags");
                                    String videoCallLink = tagsObj.getString("teleconsultation_uri");

                                    // For example, a type of "Teleconsultation" becomes
                                    // "Teleconsultation Appointment".
                                    String consultationType = fulfillmentObj.getString("type") + " Appointment";
                                    JSONObject agentObj = fulfillmentObj.getJSONObject("agent");
                                    String doctorName = agentObj.getString("name");
                                    String doctorHprId = agentObj.getString("id");

                                    JSONObject startObj = fulfillmentObj.getJSONObject("start");
                                    JSONObject startTimeObj = startObj.getJSONObject("time");

                                    String startTimestamp = startTimeObj.getString("timestamp");

                                    JSONObject endObj = fulfillmentObj.getJSONObject("end");
                                    JSONObject endTimeObj = endObj.getJSONObject("time");

                                    // The timestamp is expected as date, "T", time. Index 0 is the
                                    // date and index 1 is the time. A value with no "T" throws
                                    // ArrayIndexOutOfBoundsException and skips the entry.
                                    String[] startTimeSplitResult = startTimestamp.split("T");
                                    String startTime = startTimeSplitResult[1];
                                    String startDate = startTimeSplitResult[0];

                                    String endTimestamp = endTimeObj.getString("timestamp");
                                    String[] endTimeSplitResult = endTimestamp.split("T");
                                    String endTime = endTimeSplitResult[1];
                                    String endDate = endTimeSplitResult[0];

                                    // Date and time are rejoined with a space so they match the
                                    // "yyyy-MM-dd HH:mm:ss" pattern used to parse them below.
                                    startDate = startDate + " " + startTime;
                                    endDate = endDate + " " + endTime;

                                    JSONObject billingObj = orderObj.getJSONObject("billing");
                                    String patientName = billingObj.getString("name");

                                    // The current time is formatted and reparsed with the same
                                    // pattern as the appointment times, so both sides of each
                                    // comparison are built the same way.
                                    Date date = DateUtils.parseDate(endDate, "yyyy-MM-dd HH:mm:ss");
                                    Date currentTime = DateUtils.parseDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                                    Date startDatetime = DateUtils.parseDate(startDate, "yyyy-MM-dd HH:mm:ss");

                                    // The first matching rule wins. A cancel flag counts only when
                                    // the server state is Confirmed. Otherwise an ended
                                    // appointment becomes EXPIRED and one not yet started becomes
                                    // UPCOMING. An appointment under way keeps the server's state,
                                    // so it lands only in the all list.
                                    if (appointmentStatus.equalsIgnoreCase("Confirmed") && isOrderCanceled == true) {
                                        appointmentStatus = "CANCELLED";
                                    }
                                    else if (date.before(currentTime)) {
                                        appointmentStatus = "EXPIRED";
                                    }
                                    else if(startDatetime.after(currentTime)) {
                                        appointmentStatus = "UPCOMING";
                                    }
                                    // These tags belong to the agent and are separate from the
                                    // fulfillment tags read above.
                                    JSONObject tagsObjFrAgent = agentObj.getJSONObject("tags");

                                    String education = tagsObjFrAgent.getString("education");
                                    String languages = tagsObjFrAgent.getString("languages");
                                    String experience = tagsObjFrAgent.getString("experience");

                                    // Values that already contain "of" are taken as formatted and
                                    // left alone. Decimals are floored, so "4.7" becomes "4 Years
                                    // of Experience" and "7" becomes "7 Years of Experience". A
                                    // non-numeric value containing "." throws and skips the entry.
                                    if (!experience.contains("of")) {
                                        if (experience.contains(".")) {
                                            int ex = (int) Math.floor(Float.parseFloat(experience));
                                            experience = ex + " Years of Experience";
                                        }
                                        else {
                                            experience = experience + " Years of Experience";
                                        }
                                    }

                                    final AppointmentListDetails details = new AppointmentListDetails();

                                    details.setConsultationType(consultationType);
                                    details.setAppointmentStatus(appointmentStatus);
                                    // The time range is built from the raw time parts, so
                                    // "10:00:00" and "10:15:00" show as "10:00:00 - 10:15:00".
                                    details.setAppointmentTime(startTime + " - " + endTime);

                                    details.setAppointmentDate(DateUtils.formatDate(startDatetime, "EEE, dd MMM yyyy"));
                                    details.setDoctorName(doctorName);
                                    details.setDoctorHprId(doctorHprId);
                                    details.setPatientName(patientName);
                                    // The patient address comes from the request that was sent,
                                    // not from the response.
                                    details.setPatientAbhaAddress(fetchAppointmentListRequest.getAbhaAddress());
                                    details.setAppointmentId(appointmentId);
                                    details.setVideoCallLink(videoCallLink);
                                    details.setEducation(education);
                                    details.setExperience(experience);
                                    details.setLanguages(languages);
                                    details.setContext(dsrcc);
                                    details.setHspaName(hspaName);

                                    // Each status list is matched case-insensitively against the
                                    // three derived values. Because one status is set per entry,
                                    // an entry joins at most one of them.
                                    allAppointments.add(details);

                                    if (appointmentStatus.equalsIgnoreCase("Upcoming")) {
                                        upcomingAppointments.add(details);
                                    }

                                    if (appointmentStatus.equalsIgnoreCase("Expired")) {
                                        pastAppointments.add(details);
                                    }

                                    if (appointmentStatus.equalsIgnoreCase("Cancelled")) {
                                        cancelledAppointments.add(details);
                                    }
                                }
                                }
                                catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }
                            }
                        }
                        catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                        // This also runs after the outer catch, so the entries parsed before a
                        // failure are still shown.
                        displayAllAppointments();

                    }
                }
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onAllAppointmentsSelected(TextView appointmentHeader, View v) {

        // If the all list is empty, the header still changes, but displayAllAppointments only
        // shows a toast and leaves the adapter's current list in place.
        appointmentHeader.setText("All Appointments");
        if (this.sortDialog != null) {
            this.sortDialog.dismiss();
        }
        displayAllAppointments();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onUpcomingAppointmentsSelected(TextView appointmentHeader, View v) {

        appointmentHeader.setText("Upcoming Appointments");
        if (this.sortDialog != null) {
            this.sortDialog.dismiss();
        }

        // If the list is empty, the header changes but the adapter keeps showing the previous
        // list, and only a toast is shown.
        if (this.upcomingAppointments.size() > 0) {
            this.adapter.setAppointments(this.upcomingAppointments);
            this.adapter.notifyDataSetChanged();
        }
        else {
            ToastHelper.getInstance().showToast((Activity) this.context, "No upcoming appointments");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onPastAppointmentsSelected(TextView appointmentHeader, View v) {

        // As with the other filters, an empty list leaves the previous list on screen under the
        // new header.
        appointmentHeader.setText("Past Appointments");
        if (this.sortDialog != null) {
            this.sortDialog.dismiss();
        }

        if (this.pastAppointments.size() > 0) {
            this.adapter.setAppointments(this.pastAppointments);
            this.adapter.notifyDataSetChanged();
        }
        else {
            ToastHelper.getInstance().showToast((Activity) this.context, "No past appointments");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onCancelledAppointmentsSelected(TextView appointmentHeader, View v) {

        // Same rule: an empty cancelled list changes only the header and shows a toast.
        appointmentHeader.setText("Cancelled Appointments");
        if (this.sortDialog != null) {
            this.sortDialog.dismiss();
        }

        if (this.cancelledAppointments.size() > 0) {
            this.adapter.setAppointments(this.cancelledAppointments);
            this.adapter.notifyDataSetChanged();
        }
        else {
            ToastHelper.getInstance().showToast((Activity) this.context, "No cancelled appointments");
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    private void showSortDialog(TextView appointmentHeader, View v) {
        // A new Dialog is built on every tap of the sort button. The field keeps the latest one so
        // the option handlers can dismiss it.
        this.sortDialog = new Dialog(this.context);
        this.sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.sortDialog.setContentView(R.layout.appointment_sort_by_list);
        // These local views share names with the list fields and shadow them. They are the
        // clickable option rows in the dialog.
        LinearLayout allAppointments = this.sortDialog.findViewById(R.id.allAppointments);
        LinearLayout upcomingAppointments = this.sortDialog.findViewById(R.id.upcomingAppointments);
        LinearLayout pastAppointments = this.sortDialog.findViewById(R.id.pastAppointments);
        LinearLayout cancelledAppointments = this.sortDialog.findViewById(R.id.cancelledAppointments);
        allAppointments.setOnClickListener(option -> onAllAppointmentsSelected(appointmentHeader, option));

        upcomingAppointments.setOnClickListener(option -> onUpcomingAppointmentsSelected(appointmentHeader, option));

        pastAppointments.setOnClickListener(option -> onPastAppointmentsSelected(appointmentHeader, option));

        cancelledAppointments.setOnClickListener(option -> onCancelledAppointmentsSelected(appointmentHeader, option));

        this.sortDialog.setCancelable(true);
        Window window = this.sortDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog is placed in the top-end corner, 120 pixels below the top edge, and is only
        // as wide as its content.
        wlp.gravity = Gravity.TOP | Gravity.END;
        wlp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.y = 120;
        window.setAttributes(wlp);

        this.sortDialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void displayAllAppointments() {
        // All the filters and the fetch path call this, so the empty case always gives the same
        // toast.
        if (!this.allAppointments.isEmpty()) {
            this.adapter.setAppointments(this.allAppointments);
            this.adapter.notifyDataSetChanged();
        }
        else {
            ToastHelper.getInstance().showToast((Activity) this.context, "No appointments");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so strings in the inflated layout use it.
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.appointment_list);

        this.recyclerView = findViewById(R.id.rvAppointmentList);
        // context must be set before the adapter is created and before any fetch or dialog uses
        // it.
        this.context = this;
        // Lambdas below use this reference to reach showSortDialog.
        AppointmentSlotsListActivity current = this;

        ImageView backButton = findViewById(R.id.backAllAppointments);
        // Back from the header goes to BookConsultationActivity and closes this screen, matching
        // the hardware back key.
        backButton.setOnClickListener(v -> {
            startActivity(new Intent(AppointmentSlotsListActivity.this, BookConsultationActivity.class));
            finish();

        });

        this.adapter = new AppointmentListAdapter(this.context);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

        this.recyclerView.setAdapter(this.adapter);

        this.sortButton = findViewById(R.id.sortByAppointments);
        this.swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        TextView appointmentHeader = findViewById(R.id.titleAllAppointments);

        // Without the extra, abhaAddress stays null and is sent that way in the request.
        if (getIntent().hasExtra("abhaNumber")) {
            this.abhaAddress = getIntent().getStringExtra("abhaNumber");
        }

        this.sortButton.setOnClickListener(v -> current.showSortDialog(appointmentHeader, v));

        // Pull-to-refresh reruns the whole fetch, clearing and rebuilding every list.
        this.swipeRefreshLayout.setOnRefreshListener(() -> fetchAppointments());

        // The first load runs right away. There is no cached data to show first.
        fetchAppointments();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens BookConsultationActivity and finishes, and the event is still passed
        // to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AppointmentSlotsListActivity.this, BookConsultationActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
