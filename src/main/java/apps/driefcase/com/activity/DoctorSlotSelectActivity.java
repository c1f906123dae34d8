/*
 * Shows one doctor's profile with the time slots open on a chosen date, and books the slot the
 * user picks. onCreate reads the doctor and the search range from the launching Intent and the
 * slots from DriefCaseApplication.getPendingSyncList(). It then fills the header and lists the
 * first date's slots, and the calendar dialog changes the date through onDateSelected. bookSlot
 * checks the pick, builds a DoctorBookSlot from the matching slot and passes it to SlotBookerImpl.
 * onBookingCreated stores the ids it receives, and a second later confirmBooking requests the
 * appointment status, whose reply opens DoctorDetailsPaymentDetailsActivity with the collected
 * values.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DoctorBookSlot;
import apps.driefcase.com.model.DoctorBookSlotFulFillmentClass;
import apps.driefcase.com.model.DoctorDetailClass;
import apps.driefcase.com.model.DoctorSearchResultItemClass;
import apps.driefcase.com.model.DoctorSearchResultPriceClass;
import apps.driefcase.com.model.DoctorSlotAllDetails;
import apps.driefcase.com.model.DoctorSlotEndClass;
import apps.driefcase.com.model.DoctorSlotEndTimeClass;
import apps.driefcase.com.model.DoctorSlotStartClass;
import apps.driefcase.com.model.DoctorSlotStartTimeClass;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;

import com.bumptech.glide.Glide;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ProgressDialogManager;
import unnamed.SlotBookerImpl;
import unnamed.RetrofitClient;
import unnamed.AppLogger;
import unnamed.SvgLoader;
import unnamed.DateDecorator;
import unnamed.ToastHelper;
import unnamed.SlotAdapter;
import unnamed.SlotBooker;
import unnamed.BookingListener;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.LogEntryBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Serves as the BookingListener passed to SlotBookerImpl, so booking results arrive through
 * onBookingCreated on this instance. The fields hold Intent extras, the selected date, and the ids
 * and payment values that the confirm callback forwards to the next screen.
 */
public class DoctorSlotSelectActivity extends AppBaseAppCompatActivity implements BookingListener {

    /**
     * Set by onBookingCreated. confirmBooking sends messageId and transactionId in the status
     * request, and both are passed on as Intent extras. This transactionId is separate from
     * intentTransactionId, which goes into the booking request.
     */
    private String messageId;
    private String transactionId;
    /**
     * Kept as one field so the same Runnable instance is both posted in onBookingCreated and
     * removed in onDestroy. removeCallbacks matches by instance, so a fresh method reference would
     * not cancel the pending call.
     */
    Runnable refreshRunnable = this::confirmBooking;
    /**
     * Created lazily on the first booking callback. It stays null if no booking is made, which
     * onDestroy checks for.
     */
    private Handler handler;

    private Context context;
    /**
     * Raw list taken from the application; every element is cast to DoctorSlotAllDetails wherever
     * it is read, so any other element type throws ClassCastException. populateTimeSlots reads it
     * for display, and bookSlot searches it for the slot to book.
     */
    private ArrayList allSlots;

    private SlotAdapter slotAdapter;
    private TextView chooseTimeSlotText;

    private String hospitalName;
    private String doctorName;
    private String education;
    private String experience;
    private String hprId;
    private String languages;
    private String fees;
    private String maxFees;
    private String doctorImage;
    private String hspaLogo;
    private String hspaName;
    private String abhaAddress;
    private String patientName;
    private String searchStartDate;
    private String searchEndDate;
    /**
     * Dates in yyyy-MM-dd form from the Intent, which showCalendarDialog splits on "-" to mark
     * days in the calendar. It stays null when the extra is missing, and then no days are marked.
     */
    private ArrayList slotDates;
    private Button doneButton;
    private Button cancelButton;
    /**
     * Midnight of the current day, parsed from a yyyy-MM-dd string. It is compared with parsed
     * dates to pick the "Today, " label and to decide whether bookSlot checks for an expired start
     * time; onDateSelected refreshes it.
     */
    private Date today;
    /**
     * The date whose slots are listed, as yyyy-MM-dd. onCreate sets it from searchStartDate,
     * onDateSelected sets it from the picked day, and bookSlot parses it.
     */
    private String selectedDate;

    private TextView slotDateText;
    private SlotBooker slotBooker;
    /**
     * The date used to match slots and to rebuild their timestamps in bookSlot; it is also
     * forwarded as selectedDateOfBooking. It starts empty, then onCreate sets it to
     * searchStartDate and onDateSelected to the picked day, so it holds the same value as
     * selectedDate after either.
     */
    private String bookingDate = "";
    private Dialog dialog;

    /**
     * The transactionId extra from the launching Intent, which bookSlot puts on the DoctorBookSlot
     * it hands to the booker.
     */
    private String intentTransactionId;
    /**
     * Filled by the confirm callback when it sees a payment status other than FREE. Otherwise it
     * stays empty and is forwarded as it is.
     */
    private String paymentUri = "";
    /**
     * Filled by the confirm callback only for a FREE payment whose order carries an id.
     */
    private String orderId = "";

    /**
     * Stores the ids from the booking step and schedules confirmBooking one second later on the
     * handler. A second call before the first has run overwrites both ids and posts the runnable
     * again, so confirmBooking then runs twice, each time with the latest ids.
     */
    @Override
    public void onBookingCreated(String messageId,String transactionId){

        this.messageId = messageId;
        this.transactionId = transactionId;

        // The no-argument Handler binds to the looper of the calling thread, so confirmBooking
        // runs on that thread.
        if (handler == null) {
        handler = new Handler();
        }

        handler.postDelayed(refreshRunnable, 1000);

    }

    /**
     * Drops any pending confirmBooking so no status request starts after the activity is gone. A
     * request that is already enqueued is not affected.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }

    /**
     * Reads the Intent extras and fills the header views before listing slots. Everything from the
     * text fields down to the image loading shares one outer try block. A null extra that gets
     * dereferenced, such as experience, fees, maxFees or searchStartDate, is therefore logged and
     * skips the rest of that block, including the first slot listing and both image loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.slot_selection);
        context = DoctorSlotSelectActivity.this;
        DriefCaseApplication.setHostContext(this);

        ImageView backBtn = findViewById(R.id.backDoctorDetailsWithPaymentDetails);
        backBtn.setOnClickListener(view -> onBackPressed());

        RecyclerView rvTimeSlots = findViewById(R.id.rvTimeSlots);

        TextView hospitalName = findViewById(R.id.hospitalName);
        TextView doctorName = findViewById(R.id.doctorName);
        TextView education = findViewById(R.id.education);
        TextView hprId = findViewById(R.id.hprId);
        TextView languages = findViewById(R.id.languages);
        TextView experienceTime = findViewById(R.id.experienceYears);
        TextView doctorFees = findViewById(R.id.doctorFees);
        TextView doctorFeesFree = findViewById(R.id.doctorFeesFree);
        TextView hspaNameTextView = findViewById(R.id.hspaName);
        ImageView doctorImage = findViewById(R.id.doctorImage);
        ImageView doctorDefaultImage = findViewById(R.id.doctorDefaultImage);
        ImageView hspaLogo = findViewById(R.id.hspaLogo);
        LinearLayout selectDateLayout = findViewById(R.id.selectDateLayout);
        slotDateText = findViewById(R.id.slotDate);
        chooseTimeSlotText = findViewById(R.id.chooseTimeSlot);
        slotBooker = new SlotBookerImpl(context,this);

        Button btnBookNow = findViewById(R.id.btnBookNow);

        this.hospitalName = getIntent().getStringExtra("selectedDoctorHospitalName");
        this.doctorName = getIntent().getStringExtra("selectedDoctorName");
        this.education = getIntent().getStringExtra("selectedDoctorEducation");
        experience = getIntent().getStringExtra("selectedDoctorExperience");
        this.hprId = getIntent().getStringExtra("selectedDoctorHprId");
        this.languages = getIntent().getStringExtra("selectedDoctorLanguages");
        fees = getIntent().getStringExtra("selectedDoctorFees");
        maxFees = getIntent().getStringExtra("selectedDoctorMaxFees");
        this.doctorImage = getIntent().getStringExtra("selectedDoctorImage");
        this.hspaLogo = getIntent().getStringExtra("selectedHspaLogo");
        hspaName = getIntent().getStringExtra("selectedHspaName");

        // These five extras live only as locals and reach bookSlot through the Book Now lambda
        // below, which captures them.
        String upiId = getIntent().getStringExtra("selectedDoctorUpiId");
        String hprIdNumber = getIntent().getStringExtra("selectedDoctorHprIdNumber");
        String followUp = getIntent().getStringExtra("selectedDoctorFollowUp");
        String firstConsultation = getIntent().getStringExtra("selectedDoctorFirstConsultation");
        String groupConsultation = getIntent().getStringExtra("selectedDoctorGroupConsultation");

        intentTransactionId =  getIntent().getStringExtra("transactionId");

        // Each optional extra is read only when present; otherwise the field stays null.
        if(getIntent().hasExtra("searchedStartDate")) {
            searchStartDate = getIntent().getStringExtra("searchedStartDate");
        }

        if(getIntent().hasExtra("searchedEndDate")) {
            searchEndDate = getIntent().getStringExtra("searchedEndDate");
        }

        if(getIntent().hasExtra("slotDateList")) {
            slotDates = getIntent().getStringArrayListExtra("slotDateList");
        }

        btnBookNow.setOnClickListener(v -> bookSlot(firstConsultation, followUp, upiId, hprIdNumber, groupConsultation, v));

        // The list is held by reference, and bookSlot later calls setStart and setEnd on the
        // matching element of this same list.
        allSlots = DriefCaseApplication.getPendingSyncList();

        slotAdapter = new SlotAdapter(context);

        // Two columns, so slot labels appear in pairs on each row.
        int NO_OF_COLUMNS = 2;
        rvTimeSlots.setLayoutManager(new GridLayoutManager(this, NO_OF_COLUMNS));
        rvTimeSlots.setAdapter(slotAdapter);

        selectDateLayout.setOnClickListener(this::showCalendarDialog);

        try {
            hospitalName.setText(this.hospitalName);
            doctorName.setText(this.doctorName);
            education.setText(this.education);
            // The local TextViews named languages and experience shadow the fields, so the this.
            // prefix is what reads the Intent values here.
            String speaks = getString(R.string.speaks) + " " + this.languages;
            String experience = this.experience + " " + getString(R.string.years_of_experience);
            languages.setText(speaks);
            // A value containing "of" is shown unchanged. Any other value gets the years string
            // appended, so "5" becomes "5 " followed by the years_of_experience text.
            if(this.experience.contains("of")){
                experienceTime.setText(this.experience);
            } else {
                experienceTime.setText(experience);
            }
            hprId.setText(this.hprId);
            String doctorFeeText = "₹ " + fees;
            // Only the exact strings "0" and "0.0" count as free. In that case the free label
            // fills doctorFeesFree, and a non-zero maxFees appears in doctorFees, for example
            // "₹1500". Any other fee, say "500", hides doctorFees and shows "₹ 500" in
            // doctorFeesFree.
            if(fees.equals("0") || fees.equals("0.0")) {
                doctorFeesFree.setText(getString(R.string.free));
                if(!maxFees.equals("0") && !maxFees.equals("0.0")){
                    doctorFees.setText("₹" + maxFees);
                    doctorFees.setVisibility(View.VISIBLE);
                }
            } else {
                doctorFees.setVisibility(View.GONE);
                doctorFeesFree.setText(doctorFeeText);
            }
            bookingDate = searchStartDate;
            hspaNameTextView.setText(this.hspaName);

            // Both parsed dates fall at midnight of their day, so compareTo returns 0 exactly when
            // searchStartDate is the current day.
            DateFormat dateOfBooking = new SimpleDateFormat("yyyy-MM-dd");
            Date firstDate = dateOfBooking.parse(searchStartDate);

            today = dateOfBooking.parse(DateUtils.formatNow( "yyyy-MM-dd"));
            String dateWithSpace = DateUtils.reformatDate(searchStartDate, "yyyy-MM-dd", "dd MMM");
            // selectedDate and bookingDate both start at the first searched date.
            selectedDate = searchStartDate;

            String finallyDef;

            if (firstDate.compareTo(today) == 0) {
                finallyDef = "Today, " + dateWithSpace;
            } else {
                finallyDef = DateUtils.reformatDate(searchStartDate, "yyyy-MM-dd", "EEE, dd MMM");
            }

            // The label must be set before populateTimeSlots, which appends the slot count to
            // whatever slotDateText already shows.
            slotDateText.setText(finallyDef);
            populateTimeSlots(searchStartDate);

            try {
                // Only URLs containing .png, .jpg or .jpeg are loaded, with a circle crop; any
                // other value shows the default image. A null doctorImage throws here and is
                // caught by this inner try, not the outer one.
                if (this.doctorImage.contains(".png") || this.doctorImage.contains(".jpg") ||
                        this.doctorImage.contains(".jpeg")) {
                    Glide.with(context).load(this.doctorImage).circleCrop().into(doctorImage);
                    doctorDefaultImage.setVisibility(View.GONE);
                    doctorImage.setVisibility(View.VISIBLE);
                } else {
                    doctorImage.setVisibility(View.GONE);
                    doctorDefaultImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }

            // Raster logos go through Glide and .svg logos through SvgLoader, and either path
            // hides the provider name; any other value shows hspaName instead. Raster extensions
            // are tested first, so a URL containing both .png and .svg takes the Glide path.
            try {
                if (this.hspaLogo.contains(".png") || this.hspaLogo.contains(".jpg") ||
                        this.hspaLogo.contains(".jpeg")) {
                    Glide.with(context).load(this.hspaLogo).apply(new RequestOptions().circleCrop())
                            .into(hspaLogo);
                    hspaLogo.setVisibility(View.VISIBLE);
                    hspaNameTextView.setVisibility(View.GONE);
                } else  if (this.hspaLogo.contains(".svg")) {
                    Uri logoUri = Uri.parse(this.hspaLogo);
                    // The cast holds because context was set to this activity in onCreate.
                    SvgLoader.load((Activity) context, logoUri, hspaLogo);
                    hspaLogo.setVisibility(View.VISIBLE);
                    hspaNameTextView.setVisibility(View.GONE);
                } else {
                    hspaLogo.setVisibility(View.GONE);
                    hspaNameTextView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }

        } catch (Exception ex) {
            AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
        }

    }

    /**
     * Lists only slots that start and end on the same day and whose day equals date. A slot
     * spanning several days never appears here, although bookSlot's date test can still match one.
     * Each label joins the start and end times with " - ". The slot count is appended to the
     * current slotDateText, so callers set the date label first; two calls without resetting the
     * label append twice.
     */
    private void populateTimeSlots(String date) {

        ArrayList<String> timeSlots = new ArrayList<>();

        for (int i = 0; i < allSlots.size(); i++) {

            String startDate = ((DoctorSlotAllDetails)allSlots.get(i)).getStartDate();
            String endDate = ((DoctorSlotAllDetails)allSlots.get(i)).getEndDate();

            if (startDate.equals(endDate)) {

                if (date.equals(startDate)) {
                    String startTime = ((DoctorSlotAllDetails)allSlots.get(i)).getStartTime();
                    String endTime = ((DoctorSlotAllDetails)allSlots.get(i)).getEndTime();

                    // The raw times are assigned first. If the start reformat throws, both times
                    // stay raw; if only the end reformat throws, the label pairs a reformatted
                    // start with a raw end.
                    try {

                        startTime = DateUtils.reformatDate(((DoctorSlotAllDetails)allSlots.get(i)).getStartTime(),
                                "HH:mm:ss", "hh:mm aa");
                        endTime = DateUtils.reformatDate(((DoctorSlotAllDetails)allSlots.get(i)).getEndTime(),
                                "HH:mm:ss", "hh:mm aa");

                    } catch (Exception e) {
                        AppLogger.logMessage("Exception", "Exception: " + e.getMessage());
                    }

                    String timeSlot = startTime + " - " + endTime;

                    timeSlots.add(timeSlot);

                }

            }

        }

        if (timeSlots.size() == 0) {
            chooseTimeSlotText.setText(getString(R.string.no_slot_available));
        } else {
            chooseTimeSlotText.setText(getString(R.string.choose_a_time_slot));
        }

        // The singular branch covers size <= 1, so 0 or 1 slot reads "(0 slot)" or "(1 slot)",
        // while 3 slots read "(3 slots)".
        String FINAL_SLOT_DATE = slotDateText.getText() + " (" + timeSlots.size() + " slots)";

        if (timeSlots.size() <=1) {
            FINAL_SLOT_DATE = slotDateText.getText() + " (" + timeSlots.size() + " slot)";
        }

        slotDateText.setText(FINAL_SLOT_DATE);
        // The whole list is replaced and the adapter is told to redraw every item.
        slotAdapter.setSlots(timeSlots);
        slotAdapter.notifyDataSetChanged();

    }

    /**
     * Validates the chosen slot, finds the matching entry in allSlots and passes a filled
     * DoctorBookSlot to slotBooker.book. The doctor extras arrive as arguments from the Book Now
     * lambda. Any exception on the way dismisses the progress dialog, is logged and shows a
     * generic error toast.
     */
    private void bookSlot(String firstConsultation, String followUp, String upiId, String hprIdNumber
    ,String groupConsultation, View v) {

        try {

            String EDUCATION = education;
            String EXPERIENCE = experience;
            String LANGUAGES = languages;
            // Expected in the "start - end" form, since it is split on "-" below. An empty
            // selection is rejected just after.
            String SELECTED_TIME_SLOT = slotAdapter.getSelectedSlot();

            String FIRST_DATE = selectedDate;

            DateFormat dateOfBooking = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            DateFormat dateOfBookingTime = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);

            // Returning here happens before the progress dialog is shown, so nothing needs
            // dismissing.
            if(slotAdapter.getSelectedSlot().isEmpty()) {
                ToastHelper.getInstance().showToast((Activity) context,
                        getString(R.string.please_select_time_slot));
                return;
            }

            Date firstDate = dateOfBooking.parse(FIRST_DATE);

            // Only a slot on the current day is checked for being past; start times on later dates
            // pass. For "10:30 AM - 11:00 AM", the part before "-" is joined to selectedDate and
            // compared with the current time at minute precision. A slot starting in the current
            // minute is therefore still accepted, because before is strict.
            if (firstDate.compareTo(today) == 0) {
                String[] startTimeArray = SELECTED_TIME_SLOT.split("-");
                String startTimeEntered = startTimeArray[0];
                String todayDateStartTimeEntered = selectedDate + " " + startTimeEntered;
                Date bookingDateOnly = DateUtils.parseDate(todayDateStartTimeEntered, "yyyy-MM-dd hh:mm aa");
                String nowText = DateUtils.formatNow("yyyy-MM-dd hh:mm aa");
                Date todayDate = dateOfBookingTime.parse(nowText);
                if (bookingDateOnly.before(todayDate)) {
                    ToastHelper.getInstance().showToast((Activity) context,
                            getString(R.string.selected_slot_expired));
                    return;
                }
            }

            // The progress dialog is dismissed in confirmAppointment's callbacks, or in the catch
            // below when building the request fails.
            ProgressDialogManager.getInstance(context).show();

            // For "10:30 AM - 11:00 AM" this yields "10:30 AM" after trimming. That value is
            // reformatted from hh:mm a to HH:mm:ss, the same pattern populateTimeSlots reads
            // getStartTime with, so the two can be compared as strings.
            String[] timeString = SELECTED_TIME_SLOT.split("-");
            String startTime = timeString[0].trim();

            String formattedTime = DateUtils.reformatDate(startTime,"hh:mm a","HH:mm:ss");

            // Stays empty when no slot matches, and is still passed to book in that case.
            DoctorBookSlot doctorBookSlotModel = new DoctorBookSlot();

            for (int i = 0; i < allSlots.size(); i++) {

                // A slot qualifies if its start or end date equals bookingDate, or if bookingDate
                // lies strictly between the slot's own start and end dates. Among those, the first
                // slot with the chosen start time wins because of the break.
                if (((DoctorSlotAllDetails)allSlots.get(i)).getStartDate().equals(bookingDate) ||
                        ((DoctorSlotAllDetails)allSlots.get(i)).getEndDate().equals(bookingDate) ||

                        (DateUtils.parseDate(bookingDate, "yyyy-MM-dd").before(DateUtils
                                .parseDate(((DoctorSlotAllDetails)allSlots.get(i)).getEndDate(), "yyyy-MM-dd")) &&
                                DateUtils.parseDate(bookingDate, "yyyy-MM-dd").after(DateUtils
                                        .parseDate(((DoctorSlotAllDetails)allSlots.get(i)).getStartDate(), "yyyy-MM-dd")))) {

                    // Only the first qualifying slot whose stored start time equals formattedTime
                    // is used, because the break below ends the search.
                    if(((DoctorSlotAllDetails)allSlots.get(i)).getStartTime().equals(formattedTime)) {
                        DoctorSearchResultItemClass doctorSearchResultItem = new DoctorSearchResultItemClass();
                        doctorSearchResultItem.setId(((DoctorSlotAllDetails)allSlots.get(i)).getItemId());

                        DoctorSearchResultPriceClass doctorSearchResultPrice = new DoctorSearchResultPriceClass();
                        // The value comes from the doctor's fee extra, not from the slot. The
                        // currency comes from the slot's quote price when that is present, else
                        // "INR".
                        doctorSearchResultPrice.setValue(fees);
                        if(((DoctorSlotAllDetails)allSlots.get(i)).getQuote().getPrice() != null) {
                            doctorSearchResultPrice.setCurrency(((DoctorSlotAllDetails)allSlots.get(i)).getQuote()
                                    .getPrice().getCurrency());
                        } else {
                            doctorSearchResultPrice.setCurrency("INR");
                        }

                        doctorSearchResultItem.setPrice(doctorSearchResultPrice);
                        doctorSearchResultItem.setDescriptor(((DoctorSlotAllDetails)allSlots.get(i)).getDescriptor());
                        doctorSearchResultItem.setCategory_id(((DoctorSlotAllDetails)allSlots.get(i)).getCategoryId());
                        doctorSearchResultItem.setFulfillment_id(((DoctorSlotAllDetails)allSlots.get(i)).getFulfillmentId());

                        DoctorBookSlotFulFillmentClass doctorBookSlotFulFillment = new DoctorBookSlotFulFillmentClass();
                        doctorBookSlotFulFillment.setId(((DoctorSlotAllDetails)allSlots.get(i)).getId());
                        doctorBookSlotFulFillment.setType(((DoctorSlotAllDetails)allSlots.get(i)).getType());
                        doctorBookSlotFulFillment.setAgent(((DoctorSlotAllDetails)allSlots.get(i)).getAgent());

                        DoctorSlotStartClass doctorSlotStart = ((DoctorSlotAllDetails)allSlots.get(i)).getStart();
                        DoctorSlotStartTimeClass doctorSlotStartTime = doctorSlotStart.getTime();

                        // Keeps the time part after "T" and puts bookingDate in front of it, so a
                        // slot spanning several days is booked on the chosen day. A timestamp
                        // without "T" has no second element and throws, which ends in the generic
                        // error toast.
                        String[] startDate = doctorSlotStart.getTime().getTimestamp().split("T");
                        doctorSlotStartTime.setTimestamp(bookingDate + "T" + startDate[1]);
                        doctorSlotStart.setTime(doctorSlotStartTime);
                        ((DoctorSlotAllDetails)allSlots.get(i)).setStart(doctorSlotStart);

                        DoctorSlotEndClass doctorSlotEnd = ((DoctorSlotAllDetails)allSlots.get(i)).getEnd();
                        DoctorSlotEndTimeClass doctorSlotEndTime = doctorSlotEnd.getTime();

                        String[] endDate = doctorSlotEnd.getTime().getTimestamp().split("T");

                        doctorSlotEndTime.setTimestamp(bookingDate + "T" + endDate[1]);
                        doctorSlotEnd.setTime(doctorSlotEndTime);
                        ((DoctorSlotAllDetails)allSlots.get(i)).setEnd(doctorSlotEnd);

                        doctorBookSlotFulFillment.setStart(((DoctorSlotAllDetails)allSlots.get(i)).getStart());
                        doctorBookSlotFulFillment.setEnd(((DoctorSlotAllDetails)allSlots.get(i)).getEnd());

                        DoctorDetailClass doctorDetail = new DoctorDetailClass();

                        doctorDetail.setEducation(EDUCATION);
                        doctorDetail.setExperience(EXPERIENCE);

                        // The literal string "null" is treated like a missing value, so neither
                        // field is set from it.
                        if (firstConsultation != null && !firstConsultation.equals("null")) {
                            doctorDetail.setFirst_consultation(firstConsultation);
                        }

                        if (followUp != null && !followUp.equals("null")) {
                            doctorDetail.setFollow_up(followUp);
                        }

                        doctorDetail.setLanguages(LANGUAGES);
                        doctorDetail.setUpi_id(upiId);
                        doctorDetail.setHpr_id(hprIdNumber);

                        // A null group consultation becomes "false", the string "null" leaves the
                        // field unset, and any other value is passed through.
                        if (groupConsultation == null) {
                            doctorDetail.setGroupConsultation("false");
                        } else {
                            if(!groupConsultation.equals("null")) {
                                doctorDetail.setGroupConsultation(groupConsultation);
                            }
                        }

                        // Uses the Intent's transaction id, not the one onBookingCreated stores
                        // later.
                        doctorBookSlotModel.setTransactionId(intentTransactionId);
                        doctorBookSlotModel.setContext(((DoctorSlotAllDetails)allSlots.get(i)).getContext());
                        doctorBookSlotModel.setProviderId(((DoctorSlotAllDetails)allSlots.get(i)).getProviderId());
                        doctorBookSlotModel.setItem(doctorSearchResultItem);
                        doctorBookSlotModel.setFulfillment(doctorBookSlotFulFillment);
                        doctorBookSlotModel.setPatientDetail(((DoctorSlotAllDetails)allSlots.get(i)).getPatientDetailClass());
                        // Kept in fields so the confirm callback can forward them to the payment
                        // screen.
                        abhaAddress = ((DoctorSlotAllDetails)allSlots.get(i)).getPatientDetailClass().getAbhaAddress();
                        patientName = ((DoctorSlotAllDetails)allSlots.get(i)).getPatientDetailClass().getPatientName();
                        doctorBookSlotModel.setDoctorDetail(doctorDetail);
                        break;
                    }
                }

            }

            slotBooker.book(doctorBookSlotModel);

        } catch (Exception e) {
            AppLogger.logMessage("Exception", "Exception: " + e.getMessage());
            ProgressDialogManager.getInstance(context).dismiss();
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.something_went_wrong));
        }

    }

    /**
     * Runs from the handler one second after onBookingCreated and sends the stored ids. uniqueId
     * is always "0" here.
     */
    private void confirmBooking(){

        EuaSearchResultSecondRequest confirmAppointmentBodyModel = new EuaSearchResultSecondRequest();
        confirmAppointmentBodyModel.setMessageId(messageId);
        confirmAppointmentBodyModel.setTransactionId(transactionId);
        confirmAppointmentBodyModel.setUniqueId("0");
        confirmAppointment(confirmAppointmentBodyModel);

    }

    /**
     * Calendar change listener. It formats the picked day as yyyy-MM-dd, builds a "Today, dd MMM"
     * or "EEE, dd MMM" label, stores the day in selectedDate and bookingDate, and lists its slots.
     * It takes effect as soon as the calendar reports the change; the dialog's Done button adds
     * nothing to it.
     */
    private void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

        Date dates = date.getDate();

        AppLogger.logMessage("DoctorSlotSelectActivity", "Selected date: " + dates);

        try {

            String DAY_PATTERN = "yyyy-MM-dd";

            DateFormat dayFormat = new SimpleDateFormat(DAY_PATTERN, Locale.ENGLISH);

            // The picked date is used as is, so any device zone works. If anything below fails,
            // the catch logs it and the shown date, bookingDate and slot list stay unchanged.
            Date d = dates;
            Date dateToday = d;
            // today is recomputed on each pick, so a dialog left open past midnight still labels
            // the current day correctly.
            today = dayFormat.parse(DateUtils.formatNow( "yyyy-MM-dd"));

            String slotFinalDate;
            String dateWithSpace = DateUtils.reformatDate(dayFormat.format(d), DAY_PATTERN,
                    "dd MMM");

            selectedDate = dayFormat.format(dateToday);
            Date selectedParsed = dayFormat.parse(selectedDate);

            // Parsing the formatted string back drops the time of day, so the comparison with
            // today, also at midnight, is by calendar day only.
            if (selectedParsed.compareTo(today) == 0) {
                slotFinalDate = "Today, " + dateWithSpace;
            } else {
                slotFinalDate = DateUtils.reformatDate(dayFormat.format(d), DAY_PATTERN,
                        "EEE, dd MMM");
            }

            slotDateText.setText(slotFinalDate);
            bookingDate = dayFormat.format(d);
            populateTimeSlots(bookingDate);

        } catch (Exception e) {

            AppLogger.logMessage("Exception", "Exception: " + e.getMessage());

        }

    }

    /**
     * Only closes the dialog. A day picked before Cancel was already applied by onDateSelected and
     * stays applied.
     */
    private void onCancelCalendar(View v) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Like Cancel, this only closes the dialog, because each pick was applied when it changed.
     */
    private void onDoneCalendar(View v) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Builds a new full-screen dialog on each open and keeps it in dialog so the button handlers
     * can close it. Days from slotDates get decorators, and the selectable range runs from
     * searchStartDate to searchEndDate. Date changes go straight to onDateSelected.
     */
    private void showCalendarDialog(View v) {

        dialog  = new Dialog(context);
        // must be requested before setContentView
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calendar_layout);
        doneButton = dialog.findViewById(R.id.btnDone);
        cancelButton = dialog.findViewById(R.id.btnCancel);

        MaterialCalendarView calendarView = dialog.findViewById(R.id.calendarView);

        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        ViewGroup parent = dialog.findViewById(R.id.parent);
        LogEntryBuilder.applyFontRecursively(parent);

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendarView.setSelectionColor(getResources().getColor(R.color.theme_blue));

        // When slotDates is null or empty, the calendar gets no decorators.
        if(slotDates != null && slotDates.size() > 0) {

            try {

                ArrayList<CalendarDay> dates = new ArrayList<>();

                for (int i = 0; i < slotDates.size(); i++) {

                    String daySlots = (String) slotDates.get(i);
                    // Each entry is split into year, month and day. The month in the string is
                    // one-based, and subtracting one gives the zero-based month form used by
                    // java.util.Calendar, so a month field of 03 becomes 2. A malformed entry
                    // throws, and the catch stops decorating further days while keeping those
                    // already added.
                    String [] slotDate = daySlots.split("-");

                    int year = Integer.parseInt(slotDate[0]);
                    int month = Integer.parseInt(slotDate[1]);
                    int day = Integer.parseInt(slotDate[2]);

                    CalendarDay slots = new CalendarDay(year, month - 1, day);
                    dates.add(slots);
                    // A decorator built from the list gathered so far is added on every pass, so
                    // the last one added covers all listed days.
                    DateDecorator decorator = new DateDecorator(dates);
                    calendarView.addDecorator(decorator);
                }

            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }

        }

        final Date date = new Date();

        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, 1);

        // If anything in this chain throws, neither limit is committed and the calendar keeps its
        // default range.
        try{
            calendarView.state()
                    .edit()
                    .setMinimumDate(DateUtils.parseDate(searchStartDate, "yyyy-MM-dd"))
                    .setMaximumDate(DateUtils.parseDate(searchEndDate,"yyyy-MM-dd")).commit();
        } catch (Exception ex) {
            AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
        }


        calendarView.setOnDateChangedListener((widget, day, selected) -> onDateSelected(widget, day, selected));

        // Copies the window's current attributes and widens them to fill the screen. This runs
        // after setContentView, so the layout is already attached.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        dialog.show();

        // Both listeners are attached after show, and each only dismisses the dialog.
        cancelButton.setOnClickListener(this::onCancelCalendar);

        doneButton.setOnClickListener(this::onDoneCalendar);

    }

    /**
     * Sends the status request with the session id and handles the reply asynchronously. On
     * failure it only dismisses the progress dialog. On a successful reply with a body, it parses
     * the body string as JSON and scans every "result" entry for payment data. It then opens the
     * payment screen, or shows a toast when the array is empty.
     */
    private void confirmAppointment(EuaSearchResultSecondRequest confirmAppointmentBodyModel) {

        AppLogger.logMessage("DoctorDetailsPaymentDetailsActivity",
                "Confirm appointment status request: " +
                        new Gson().toJson(confirmAppointmentBodyModel));

        RetrofitClient.getInstance("").getApiService( "").confirmAppointmentStatus
                (DriefCaseApplication.getSessionId(), confirmAppointmentBodyModel).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ProgressDialogManager.getInstance
                                (getContext(DoctorSlotSelectActivity.this)).dismiss();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        DateUtils.formatNow("HH:mm:ss");

                        ProgressDialogManager.getInstance
                                (getContext(DoctorSlotSelectActivity.this)).dismiss();
                        // An unsuccessful status or a missing body ends here, with the dialog
                        // closed and no message to the user.
                        if (response.isSuccessful() && response.body() != null) {

                            AppLogger.logMessage("DoctorDetailsPaymentDetailsActivity",
                                    "Confirm appointment status response: " + response.body());

                            try {

                                // The body is cast to String, so the call must deliver raw text;
                                // any other type throws and is logged by the catch below.
                                JSONArray data = new JSONObject((String) response.body()).getJSONArray("result");

                                if (data.length() > 0) {

                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject temp = data.getJSONObject(i);

                                        // Entries whose serialized form shows a null message are
                                        // skipped, with or without a space after the colon.
                                        // getJSONObject would throw on such an entry and abort the
                                        // whole scan.
                                        if(!temp.toString().contains("\"message\":null") &&
                                                !temp.toString().contains("\"message\": null")) {
                                            JSONObject message = temp.getJSONObject("message");
                                            JSONObject order = message.getJSONObject("order");
                                            JSONObject payment = order.getJSONObject("payment");
                                            // With several entries, later ones overwrite the
                                            // paymentUri or orderId set by earlier ones. A missing
                                            // uri on a non-FREE status throws, which aborts the
                                            // scan before navigation.
                                            if (payment.has("status")) {
                                                String payStatus = payment.getString("status");
                                                // FREE is matched without regard to case; any other
                                                // status requires a uri.
                                                if (!payStatus.equalsIgnoreCase("FREE")) {
                                                    paymentUri = payment.getString("uri");
                                                } else {
                                                    if(order.has("id")) {
                                                        orderId= order.getString("id");
                                                    }
                                                }

                                            }

                                        }

                                    }

                                    // Navigation happens whenever the array is non-empty, even if
                                    // every entry was skipped. In that case paymentUri and orderId
                                    // keep their previous values, which are empty at first.
                                    Intent intent = new Intent(getContext(DoctorSlotSelectActivity.this),DoctorDetailsPaymentDetailsActivity.class);
                                    intent.putExtra("selectedDoctorHospitalName",getHospitalName(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorName",getDoctorName(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorEducation",getEducation(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorExperience",getExperience(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorHprId",getHprId(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorLanguages",getLanguages(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorFees",getFees(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDateOfBooking",getBookingDate(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedDoctorImage",getDoctorImage(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedHspaLogo",getHspaLogo(DoctorSlotSelectActivity.this));
                                    intent.putExtra("selectedHspaName",getHspaName(DoctorSlotSelectActivity.this));
                                    intent.putExtra("transactionId",getTransactionId(DoctorSlotSelectActivity.this));
                                    intent.putExtra("messageId",getMessageId(DoctorSlotSelectActivity.this));
                                    intent.putExtra("abhaAddress",getAbhaAddress(DoctorSlotSelectActivity.this));
                                    intent.putExtra("patientName",getPatientName(DoctorSlotSelectActivity.this));
                                    // The selected slot is read from the adapter when the reply
                                    // arrives, so a selection changed while waiting is the one
                                    // forwarded.
                                    intent.putExtra("selectedTimeSlot",getSlotAdapter(DoctorSlotSelectActivity.this).getSelectedSlot());
                                    intent.putExtra("paymentUri",getPaymentUri(DoctorSlotSelectActivity.this));
                                    intent.putExtra("orderId",getOrderId(DoctorSlotSelectActivity.this));
                                    startActivity(intent);
                                } else {

                                    ToastHelper.getInstance().showToast((Activity) getContext(DoctorSlotSelectActivity.this),
                                            getString(R.string.payment_link_not_received));

                                }

                            } catch (Exception ex) {
                                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
                            }

                        }
                    }
                });

    }

    /**
     * These static accessors return the activity's private fields for the anonymous Callback in
     * confirmAppointment, reading each value at call time.
     */
    static String getAbhaAddress(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.abhaAddress;
    }

    static SlotAdapter getSlotAdapter(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.slotAdapter;
    }

    /**
     * Returns the context assigned in onCreate, which is this activity; it is null before onCreate
     * runs.
     */
    static Context getContext(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.context;
    }

    static String getMessageId(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.messageId;
    }

    static String getOrderId(DoctorSlotSelectActivity doctorSlotSelectActivity){
        return doctorSlotSelectActivity.orderId;
    }

    static String getPatientName(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.patientName;
    }

    static String getPaymentUri(DoctorSlotSelectActivity doctorSlotSelectActivity){
        return doctorSlotSelectActivity.paymentUri;
    }

    /**
     * Returns the yyyy-MM-dd text set by onCreate or onDateSelected. It follows searchStartDate
     * until a day is picked, so it is null if that extra was absent.
     */
    static String getBookingDate(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.bookingDate;
    }

    static String getEducation(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.education;
    }

    static String getExperience(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.experience;
    }

    /**
     * Returns the raw fee extra, such as "0" for a free consultation, not the formatted label.
     */
    static String getFees(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.fees;
    }

    static String getHospitalName(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.hospitalName;
    }

    static String getHprId(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.hprId;
    }

    static String getDoctorImage(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.doctorImage;
    }

    static String getLanguages(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.languages;
    }

    static String getDoctorName(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.doctorName;
    }

    static String getHspaLogo(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.hspaLogo;
    }

    static String getHspaName(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.hspaName;
    }

    /**
     * Returns the id stored by onBookingCreated, not the Intent's transaction id.
     */
    static String getTransactionId(DoctorSlotSelectActivity doctorSlotSelectActivity) {
        return doctorSlotSelectActivity.transactionId;
    }

}
