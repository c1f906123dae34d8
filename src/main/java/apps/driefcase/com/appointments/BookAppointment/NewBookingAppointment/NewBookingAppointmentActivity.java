/*
 * Runs the screen for booking a new appointment, or changing an existing one, with a doctor,
 * clinic location, day and a run of consecutive sub-slots, then hands the choice to
 * ConfirmBookAppointmentActivity. init reads the intent extras and builds the doctor spinner from
 * them. Picking a doctor asks the presenter for locations, and picking a location asks for timings
 * with an empty date. setDoctorAppointments passes that calendar-wide result to ApiSimulator,
 * which marks available and booked days and selects one. onDateSelected then requests that day's
 * sub-slots, which fill the hour row, number picker and duration spinner. Every time, spinner and
 * picker change writes the slot count, whose TextWatcher checks the run and writes the summary.
 */
package apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment;

import unnamed.ActivityHelper;
import unnamed.AppLogger;
import unnamed.NetworkUtils;
import unnamed.PatientSpinnerAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.ConfirmBookAppointmentActivity;
import apps.driefcase.com.appointments.BookAppointment.EventDecorator;
import apps.driefcase.com.appointments.BookAppointment.Hour;
import apps.driefcase.com.appointments.BookAppointment.MySelectorDecorator;
import apps.driefcase.com.appointments.BookAppointment.OneDayDecorator;
import apps.driefcase.com.appointments.BookAppointment.adapter.RecyclerHourAdapter;
import apps.driefcase.com.appointments.BookAppointment.adapter.RecyclerMinuteAdapter;
import apps.driefcase.com.appointments.BookAppointment.model.AppointmentDateList;
import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.ClinicsListResult;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListResult;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.LocationListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.LstSlotWiseDayList;
import apps.driefcase.com.appointments.BookAppointment.model.SubSlotListWrapper;
import apps.driefcase.com.base.BaseActivity;
import apps.driefcase.com.utils.DateFormatUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import apps.driefcase.com.appointments.BookAppointment.DisabledDaysDecorator;

import bindings.ActivityBookAppointmentBinding;

import unnamed.AlertHelper;
import unnamed.LoaderManager;

/**
 * The activity is its own click, date-selection and month-change listener, and it is also the view
 * the presenter reports to. setDoctorsList, setClinicsList, setDoctorAppointments and onFailure
 * take its results. Most of its fields are shared between these callbacks and the anonymous
 * listeners set up in init, so the order in which the callbacks fire decides what each one sees.
 */
public class NewBookingAppointmentActivity extends BaseActivity implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener, NewBookingAppointmentView {


    /**
     * Request code for the confirm screen, which the btnConfirm branch of onClick starts for a
     * result.
     */
    private static final int REQUEST_CODE_APPOINTMENT_DATA = 510;
    /**
     * Added once in initCalendar. onDateSelected moves it to each newly chosen day with setDate
     * and then invalidates the decorators, rather than adding another instance.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    private NewBookingAppointmentPresenter mPresenter;
    /**
     * True while the calendar panel is open after a tap on the day header. The tv_selectDay branch
     * of onClick flips it on each tap to decide whether to show or hide the panel.
     */
    public boolean hideCalendar;
    /**
     * Day chosen for a new booking, as "dd-MM-yyyy" text from the "SelectedDate" extra.
     * prepareTimePicker applies it once, while flag is true. ApiSimulator.onPostExecute selects it
     * and then sets it to null, so later task runs fall back to the calendar's current selection.
     */
    public String selectedDate;
    /**
     * Set by the previous-day and next-day buttons. When the new day is in the same month, onClick
     * selects it at once. Otherwise ApiSimulator.onPostExecute clears nextPrevClicked and selects
     * nextPrevDate once the new month's days are known.
     */
    CalendarDay nextPrevDate;
    boolean nextPrevClicked;
    private boolean isFromPatientQueue;
    private ActivityBookAppointmentBinding activityBookAppoinmentBinding;
    private String patientName;
    private Context mContext;
    /**
     * True when the screen opens with the "Editing" extra. It drives the preloading of doctor,
     * location, day, start time and slot count. The count TextWatcher sets it to false when its
     * main branches finish, so later reloads behave like a new booking while a non-empty
     * AppointmentId still marks an update.
     */
    private boolean Editing;
    /**
     * Number of consecutive sub-slots in the booking. When editing it comes from the
     * "NoOfSlotBooked" extra, defaulting to 1. Otherwise it stays 0 until the duration spinner,
     * the time picker listener or setHourMinuteData sets it to the spinner position plus one.
     */
    private int NoOfSlotBooked = 0;
    private String DoctorName = "";
    private String TimeSlotId = "";
    private String LocationId = "";
    private String AppointmentId = "";
    private String AppointmentDate = "";
    /**
     * Start of the appointment being edited, rebuilt in init as "h:mmAM" or "h:mmPM" with no
     * leading zero on the hour, so it equals the sub-slot start texts. It is empty for a new
     * booking, and several checks rely on that through isEmpty or the length of its split.
     */
    private String AppointmentTime = "";
    private String AppointmentDateTime = "";
    private String Remark;
    private String PatientId;
    private String Email;
    private TextInputLayout til;
    private TextView redDot;
    private boolean isSlotBooked;
    private DoctorListWrapper mSelectedDoctor;
    private LocationListWrapper mSelectedLocation;
    private View buttonPast;
    private View buttonFuture;
    private String doctorAssistantId;
    private String doctorFirstName;
    private String doctorLastName;
    private String doctorFullName;
    private String doctorEmailId;
    private ArrayList<DoctorListWrapper> mSelectDoctorsArrayList;
    /**
     * Locations arrylist
     */
    private ArrayList<LocationListWrapper> mSelectClinicArrayList;
    private Activity activity;
    /**
     * Selected Location ID
     */
    private String mSelectedLocationId;
    /**
     * Selected Doctor assistant id
     */
    private String mSelectedDoctorAssistantId;
    private List<Integer> mWeekDaysList = new ArrayList<>();
    private List<LstSlotWiseDayList> mSlotWiseDaysList = new ArrayList<>();
    private String mMaxDate;
    private List<AppointmentDateList> mAppointmentsDaysAllocated = new ArrayList<>();
    /**
     * Sub-slots of the day last loaded by setDoctorAppointments, in response order, with expired
     * entries removed. It is null before any day loads and after a day with no slots. While it is
     * null the count TextWatcher does nothing, and the listeners that size it end in their catch
     * blocks.
     */
    private ArrayList<SubSlotListWrapper> mSlotList;
    /**
     * Time slot for the time selected
     */
    private SubSlotListWrapper mSelectedTimeSlot;
    /**
     * Start-time text of the chosen sub-slot. Every lookup compares it to getFromTime by trimmed
     * string equality, so it must use the same "h:mmAM" form.
     */
    private String mSelectedTime;

    /**
     * The consecutive sub-slots that make up the booking. btnConfirm needs it non-empty and sends
     * the first start time, the last end time and the whole list on to the confirm screen.
     */
    private List<SubSlotListWrapper> mSelectedSubSlotList;

    private String patientEmail;
    private String patientMobile;
    private Toolbar toolbar;
    private TextView title;
    private String patientID;
    /**
     * Length of the chosen duration in milliseconds: the slotMin entry × 60 × 1000. It is added to
     * the picked start to get selectedendTimePicker.
     */
    private long slotInMilli;


    /**
     * Minutes for each duration spinner position, built in step with the labels in
     * setSlotListSpinner. The trailing blank label has no entry here.
     */
    private ArrayList<Integer> slotMin;
    /**
     * Start time picked with the time picker, an hour or minute item, or taken from the edited
     * appointment. It is cleared on a location change, a date selection and each setMinuteList
     * call. The duration spinner listener parses it with "hh:mma".
     */
    private String selectedFromTimePicker;
    private String selectedendTimePicker;
    /**
     * Start and end of the edited appointment's run, found in setDoctorAppointments. The number
     * picker uses them as the span in which the appointment's own allocated slots stay choosable,
     * and the count TextWatcher uses them in the edit summaries.
     */
    private String fromTime;
    private String toTime;
    /**
     * The calendar task started last. onPostExecute compares each finishing task with this field,
     * and onDestroy cancels it.
     */
    private AsyncTask<Void, Void, List<CalendarDay>> apisimulator;
    /**
     * Days that already hold appointments, replaced by each finished ApiSimulator. onDateSelected
     * uses it to choose the booked colour when it repaints a day.
     */
    ArrayList<CalendarDay> daysAlloted = new ArrayList<>();
    /**
     * Days the doctor works, from today on, replaced by each finished ApiSimulator and cleared on
     * a doctor change. onDateSelected and the count TextWatcher reject any day that is not in it.
     */
    private ArrayList<CalendarDay> dates = new ArrayList<>();
    /**
     * Last day onDateSelected accepted. It is repainted in its own colour when another day is
     * chosen, and it is null when no day, or an unavailable day, is selected.
     */
    private CalendarDay prevDate;
    /**
     * First day of the month the calendar shows, updated by onMonthChanged. ApiSimulator only
     * checks that it is not null.
     */
    private CalendarDay mFirstDay = CalendarDay.today();
    /**
     * Lets prepareTimePicker apply selectedDate on its first non-editing call only.
     */
    private boolean flag = true;

    /**
     * Builds the doctor list from the intent's doctor fields, with the master doctor id set to the
     * assistant id, and passes it to setDoctorsList, the same method that takes a doctor result.
     * Without a network it only shows the alert, so the doctor spinner gets no adapter and nothing
     * further loads.
     */
    private void createListForSpinners() {
        if (NetworkUtils.isNetworkAvailable()) {
            DoctorListResult doctorListResult = new DoctorListResult();
            ArrayList<DoctorListWrapper> listWrappers = new ArrayList<>();
            DoctorListWrapper doctorListWrapper = new DoctorListWrapper();
            doctorListWrapper.setDoctorAssistantId(doctorAssistantId);
            doctorListWrapper.setFirstName(doctorFirstName);
            doctorListWrapper.setLastName(doctorLastName);
            doctorListWrapper.setFullName(doctorFullName);
            doctorListWrapper.setMasterDoctorId(doctorAssistantId);
            listWrappers.add(doctorListWrapper);
            doctorListResult.setDoctorList(listWrappers);
            setDoctorsList(doctorListResult);
        } else {
            AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.alert_network_error));
        }
    }


    /**
     * Puts the "Select Doctor" placeholder after the real doctors. When the result holds no
     * doctors, the list has only the placeholder, so a "No Doctor Found" entry is added and the
     * spinner is disabled.
     */
    @Override
    public void setDoctorsList(DoctorListResult doctorListResult) {
        mSelectDoctorsArrayList = new ArrayList<>();

        mSelectDoctorsArrayList.addAll(doctorListResult.getDoctorList());
        DoctorListWrapper select = new DoctorListWrapper();

        select.setFirstName("Select Doctor");
        mSelectDoctorsArrayList.add(select);


        if (mSelectDoctorsArrayList.size() == 1) {
            DoctorListWrapper noDoctor = new DoctorListWrapper();
            noDoctor.setFirstName("No Doctor Found");
            mSelectDoctorsArrayList.add(noDoctor);
            activityBookAppoinmentBinding.spinnerDoctor.setEnabled(false);
        } else {
            activityBookAppoinmentBinding.spinnerDoctor.setEnabled(true);
        }
        // The count-based selection made here is overwritten by the id match that follows.
        PatientSpinnerAdapter patientSpinnerAdapter = new PatientSpinnerAdapter(mContext, mSelectDoctorsArrayList, true);

        activityBookAppoinmentBinding.spinnerDoctor.setAdapter(patientSpinnerAdapter);
        activityBookAppoinmentBinding.spinnerDoctor.setSelection(patientSpinnerAdapter.getCount());
        if (mSelectDoctorsArrayList.size() > 0) {
            String idd = "";
            // Looks for the doctor whose trimmed DoctorAssistantId equals the extra; entries with
            // a null id are skipped. Because entry 0 is selected after every entry that fails to
            // match, the spinner ends on the match, or on entry 0 when nothing matches. A missing
            // extra leaves idd empty, which gives the second outcome.
            if (getIntent().getStringExtra("DoctorAssistantId") != null) {
                idd = getIntent().getStringExtra("DoctorAssistantId");
            }
            for (int i = 0; i < mSelectDoctorsArrayList.size(); i++) {
                if (mSelectDoctorsArrayList.get(i).getDoctorAssistantId() != null) {
                    String docId = mSelectDoctorsArrayList.get(i).getDoctorAssistantId().trim();
                    if (idd.trim().equals(docId)) {
                        activityBookAppoinmentBinding.spinnerDoctor.setSelection(i);
                        break;
                    }
                }
                activityBookAppoinmentBinding.spinnerDoctor.setSelection(0);
            }
        }
        // Returning false lets the spinner still handle the touch and open; the listener only
        // closes the keyboard first.
        activityBookAppoinmentBinding.spinnerDoctor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityHelper.closeKeyboard(DriefCaseApplication.getAppContext());
                return false;
            }
        });

        // DoctorName is split at single spaces, and its first two words are compared with each
        // entry's trimmed first and last name. The name needs at least two words, or s[1] throws.
        // index stays 0 when nothing matches.
        if (Editing) {

            int index = 0;
            for (int i = 0; i < mSelectDoctorsArrayList.size(); i++) {
                String s[] = DoctorName.split(" ");
                String drName = s[0];
                String drlastName = s[1];
                String oldDrName = mSelectDoctorsArrayList.get(i).getFirstName().trim();
                String oldDrlastName = mSelectDoctorsArrayList.get(i).getLastName().trim();


                if (oldDrName.equals(drName.trim()) && oldDrlastName.equals(drlastName.trim())) {
                    index = i;

                    break;
                }

            }
            activityBookAppoinmentBinding.spinnerDoctor.setSelection(index);
        }
        // A doctor change resets the slot-full marker, the count, the calendar decorators and
        // every day list, so nothing from the old doctor remains. It then asks the presenter for
        // that doctor's locations. The listener runs for any position, the placeholder included,
        // and for selections made in code as well as taps.
        activityBookAppoinmentBinding.spinnerDoctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                til.setError(null);
                redDot.setBackgroundResource(0);
                isSlotBooked = false;
                activityBookAppoinmentBinding.edtNumOfSlot.getText().clear();
                activityBookAppoinmentBinding.calendarView.removeDecorators();
                activityBookAppoinmentBinding.calendarView.invalidate();
                mWeekDaysList.clear();
                mSlotWiseDaysList.clear();
                mAppointmentsDaysAllocated.clear();
                daysAlloted.clear();
                dates.clear();
                if (!NetworkUtils.isNetworkAvailable()) {
                    AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.alert_network_error));
                } else {
                    mSelectedDoctor = mSelectDoctorsArrayList.get(position);
                    mSelectedDoctorAssistantId = mSelectDoctorsArrayList.get(position).getDoctorAssistantId();
                    mPresenter.getClinicListLocations(mSelectDoctorsArrayList.get(position));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Fills the location spinner from the entries that are not deleted and are checked, followed
     * by a "Select Location" placeholder. A null location list leaves mSelectClinicArrayList
     * empty, so the setup block below is skipped and the spinner keeps its old adapter and
     * listener.
     */
    @Override
    public void setClinicsList(ClinicsListResult clinicsListResult) {

        mSelectClinicArrayList = new ArrayList<>();

        List<LocationListWrapper> locationListWrapperList = clinicsListResult.getLocationList();
        if (locationListWrapperList != null) {
            // An empty result disables the spinner, resets the picker to "No Time Slot", clears
            // the count and summary, and drops the slot lists. With two entries this case still
            // passes the size check below, so it also gets a fresh adapter and listener.
            if (clinicsListResult.getLocationList().size() == 0) {

                LocationListWrapper noClinic = new LocationListWrapper();
                noClinic.setLocation("No Location Found");
                LocationListWrapper noAdress = new LocationListWrapper();
                noAdress.setLocation("No Location Found");
                mSelectClinicArrayList.add(noClinic);
                mSelectClinicArrayList.add(noAdress);
                activityBookAppoinmentBinding.spinnerLocation.setEnabled(false);
                PatientSpinnerAdapter patientSpinnerAdapter = new PatientSpinnerAdapter(mContext, mSelectClinicArrayList, true);

                activityBookAppoinmentBinding.spinnerLocation.setAdapter(patientSpinnerAdapter);
                activityBookAppoinmentBinding.spinnerLocation.setSelection(patientSpinnerAdapter.getCount());
                ArrayList<String> slot = new ArrayList<>();
                slot.add("No Time Slot");
                setTimePicker(slot);
                activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                activityBookAppoinmentBinding.edtNumOfSlot.setText("");

                if (mSlotList != null) {
                    mSlotList = null;
                    mSelectedSubSlotList = null;
                }
            } else {
                activityBookAppoinmentBinding.spinnerLocation.setEnabled(true);

                // If every location is filtered out, only the placeholder remains, so the size is
                // 1 and the setup below is skipped.
                for (LocationListWrapper listWrapper : clinicsListResult.getLocationList()) {
                    if (!listWrapper.isDeleted() && listWrapper.isChecked()) {
                        mSelectClinicArrayList.add(listWrapper);
                    }
                }

                LocationListWrapper locationListWrapper = new LocationListWrapper();
                locationListWrapper.setLocation("Select Location");
                mSelectClinicArrayList.add(locationListWrapper);
            }
        }


        if (mSelectClinicArrayList.size() > 1) {
            PatientSpinnerAdapter patientSpinnerAdapter = new PatientSpinnerAdapter(mContext, mSelectClinicArrayList, true);
            activityBookAppoinmentBinding.spinnerLocation.setAdapter(patientSpinnerAdapter);
            String lat = "";
            // Matches the "LocationId" extra against each entry's trimmed id; entries with a null
            // id compare as "-". The loop ends on the match or on entry 0. With the extra missing,
            // lat is empty, so the first real location is chosen, and the listener set below then
            // receives that selection.
            if (getIntent().getStringExtra("LocationId") != null) {
                lat = getIntent().getStringExtra("LocationId");
            }
            for (int i = 0; i < mSelectClinicArrayList.size(); i++) {
                String locId = mSelectClinicArrayList.get(i).getLocationId() != null ? mSelectClinicArrayList.get(i).getLocationId().trim() : "-";
                if (lat.trim().equals(locId)) {
                    activityBookAppoinmentBinding.spinnerLocation.setSelection(i);
                    break;
                } else {
                    activityBookAppoinmentBinding.spinnerLocation.setSelection(patientSpinnerAdapter.getCount());
                    activityBookAppoinmentBinding.spinnerLocation.setSelection(0);
                }
            }



            activityBookAppoinmentBinding.spinnerLocation.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    ActivityHelper.closeKeyboard(mContext);
                    return false;
                }
            });

            // Rebuilds the same filtered list, in the same order, as mSelectClinicArrayList. The
            // index found here is therefore also the index of that location in the spinner's list.
            if (Editing) {
                List<LocationListWrapper> mSlect_ClinicArrayList = new ArrayList<>();
                for (int i = 0; i < clinicsListResult.getLocationList().size(); i++) {
                    if(!clinicsListResult.getLocationList().get(i).isDeleted() && clinicsListResult.getLocationList().get(i).isChecked()){
                    mSlect_ClinicArrayList.add(clinicsListResult.getLocationList().get(i));
                    }
                }
                for (int i = 0; i < mSlect_ClinicArrayList.size(); i++) {
                    AppLogger.debug("I1", "i1===>" + i);
                    if (mSlect_ClinicArrayList.get(i).getLocationId().equals(LocationId)) {
                        AppLogger.debug("I2", "i2===>" + i);
                        AppLogger.debug("result.getLocationList().get(i).getLocationId()" + clinicsListResult.getLocationList().get(i).getLocationId(), "LocationId == >" + LocationId);

                        activityBookAppoinmentBinding.spinnerLocation.setSelection(i);
                        break;
                    }
                }
            }

            // A location change resets the slot state and decorators, records the location and
            // clears the picked start. It then asks for timings with an empty date string, whereas
            // prepareTimePicker passes a "yyyy-MM-dd" day. The placeholders have a null id, so
            // choosing one requests nothing.
            activityBookAppoinmentBinding.spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    til.setError(null);
                    redDot.setBackgroundResource(0);
                    isSlotBooked = false;
                    activityBookAppoinmentBinding.edtNumOfSlot.getText().clear();
                    mWeekDaysList.clear();
                    mSlotWiseDaysList.clear();
                    mAppointmentsDaysAllocated.clear();
                    activityBookAppoinmentBinding.calendarView.removeDecorators();
                    activityBookAppoinmentBinding.calendarView.invalidate();
                    mSelectedLocation = mSelectClinicArrayList.get(position);
                    mSelectedLocationId = mSelectClinicArrayList.get(position).getLocationId();
                    selectedFromTimePicker = "";
                    if (mSelectedLocationId != null) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            mPresenter.getListOfDoctorTimingForAppointment(mSelectedDoctorAssistantId, mSelectedLocationId, "");
                        } else {
                            AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.alert_network_error));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }


    /**
     * Takes two shapes of result. With an empty week-day list and type "1", it stores the
     * slot-wise date ranges and the booked dates and hands them to ApiSimulator, which marks the
     * calendar. Otherwise it treats the result as one day's sub-slots. It fills the hour row,
     * number picker and duration spinner, and preselects the edited appointment when Editing is
     * true.
     */
    @Override
    public void setDoctorAppointments(AppointmentTimingResult appointmentTimingResult) {

        AppLogger.debug("setDoctorAppointments", "result.getWeekDayList().size() = " + appointmentTimingResult.getWeekDayList().size() + " | result.getType() = " + appointmentTimingResult.getType());

        if (appointmentTimingResult.getWeekDayList().size() == 0 && appointmentTimingResult.getType().equals("1")) {


            // The lists are replaced, not merged. mSlotWiseDaysList and mAppointmentsDaysAllocated
            // take the result's own list objects, so the clear calls only empty the previous
            // lists.
            mWeekDaysList.clear();
            mWeekDaysList.addAll(appointmentTimingResult.getWeekDayList());

            mSlotWiseDaysList.clear();
            mSlotWiseDaysList = appointmentTimingResult.getLstSlotWiseDayList();

            mAppointmentsDaysAllocated.clear();
            mAppointmentsDaysAllocated = appointmentTimingResult.getAppointmentDateList();

            activityBookAppoinmentBinding.calendarView.removeDecorators();

            activityBookAppoinmentBinding.edtNumOfSlot.setText("");
            // prevDate is reset so the first onDateSelected after the task has no old day to
            // repaint. The hour, minute and slot layouts stay hidden until a day's timings arrive.
            prevDate = null;
            mMaxDate = appointmentTimingResult.getMaximumDate();
            AppLogger.debug("setDoctorAppointments", "mMaxDate = " + mMaxDate);
            activityBookAppoinmentBinding.rvHour.setVisibility(View.GONE);
            activityBookAppoinmentBinding.rvMinute.setVisibility(View.GONE);
            activityBookAppoinmentBinding.slotLayout.setVisibility(View.GONE);
            activityBookAppoinmentBinding.noSlotLayout.setVisibility(View.VISIBLE);



            // Each call starts a new task on its own single-thread executor and stores it in
            // apisimulator. A task started earlier then finds it is no longer the current one and
            // drops its result.
            apisimulator = new ApiSimulator(mSlotWiseDaysList, appointmentTimingResult.getWeekDayList(), mMaxDate, mAppointmentsDaysAllocated, false).executeOnExecutor(Executors.newSingleThreadExecutor());

        } else {


            if (appointmentTimingResult.getLstSubSlotList().size() > 0) {
                mSelectedTime = appointmentTimingResult.getLstSubSlotList().get(0).getFromTime();
                ArrayList<String> lstSubSlotTime = new ArrayList<>();
                mSlotList = new ArrayList<>();
                ArrayList<String> toTimeSlotArrayList = new ArrayList<>();
                // Builds three parallel lists from the non-expired sub-slots only, so index i
                // refers to the same slot in each. getLstSubSlotList still holds the expired ones,
                // so its indices differ from these as soon as any slot has expired.
                for (SubSlotListWrapper inr : appointmentTimingResult.getLstSubSlotList()) {
                    if(!inr.isValidityExpired()){
                        lstSubSlotTime.add(inr.getFromTime());
                        mSlotList.add(inr);
                        toTimeSlotArrayList.add(inr.getToTime());
                    }
                }
                LoaderManager.getInstance(mContext).show();
                setTimePicker(lstSubSlotTime);
                // Every sub-slot of the day has passed: setTimePicker has said that there is no time slot.
                if (lstSubSlotTime.isEmpty()) {
                    LoaderManager.getInstance(mContext).hide();
                    return;
                }
                // Builds distinct hour keys by joining the part before ":" with the two letters
                // after the minutes. "9:15AM" splits into "9" and "15AM" and gives "9AM";
                // "10:00AM" gives "10AM". Keys keep the order they are first seen in, and each
                // start must have two-digit minutes followed directly by the two-letter suffix.
                ArrayList<String> hourList = new ArrayList<>();
                for (int i = 0; i < mSlotList.size(); i++) {
                    String timeWOAMPM = mSlotList.get(i).getFromTime();
                    String split[] = timeWOAMPM.split(":");
                    String end = split[1].substring(2, 4);
                    if (hourList.indexOf(split[0] + end) == -1) {
                        AppLogger.debug("Split", split[0]);
                        hourList.add(split[0] + end);
                    }
                }

                // Hour key of the edited start: "2:15PM" gives "2PM". For a new booking
                // AppointmentTime is empty, so the split yields one empty item, the key stays ""
                // and no hour gets marked.
                String splitPrev[] = AppointmentTime.trim().split(":");
                if (splitPrev.length != 1) {
                    String hrr = splitPrev[0];
                    hrr += splitPrev[1].substring(2, 4);

                    splitPrev[0] = hrr;
                }
                // Position of the marked hour, used to scroll the hour row to it; it stays 0 when
                // no hour is marked.
                int index = 0;
                hour = new ArrayList<>();

                for (int i = 0; i < hourList.size(); i++) {
                    if (hourList.get(i).trim().equals(splitPrev[0].trim())) {
                        hour.add(new Hour(hourList.get(i).trim(), true));
                        index = i;
                    } else {
                        hour.add(new Hour(hourList.get(i).trim(), false));
                    }
                }
                // The adapter gets this activity and the whole result. setMinuteList takes one of
                // these hour keys together with that same result.
                hourAdapter = new RecyclerHourAdapter(mContext, this, hour, appointmentTimingResult);
                activityBookAppoinmentBinding.rvHour.setVisibility(View.VISIBLE);
                activityBookAppoinmentBinding.slotLayout.setVisibility(View.VISIBLE);
                activityBookAppoinmentBinding.noSlotLayout.setVisibility(View.GONE);
                activityBookAppoinmentBinding.rvHour.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                activityBookAppoinmentBinding.rvHour.setHorizontalScrollBarEnabled(true);
                activityBookAppoinmentBinding.rvHour.setScrollbarFadingEnabled(true);
                activityBookAppoinmentBinding.rvHour.setAdapter(hourAdapter);
                activityBookAppoinmentBinding.rvHour.scrollToPosition(index);
                LoaderManager.getInstance(mContext).hide();
                if (Editing) {


                    // Finds the edited start among the non-expired times. toTime is read
                    // NoOfSlotBooked entries after fromTime in the parallel end-time list. The
                    // displayed values are cleared before min and max change, so NumberPicker
                    // never indexes the old label array with the new range.
                    for (int i = 0; i < lstSubSlotTime.size(); i++) {


                        if (lstSubSlotTime.get(i).trim().equals(AppointmentTime)) {


                            mSelectedTime = AppointmentTime;
                            fromTime = lstSubSlotTime.get(i);
                            toTime = toTimeSlotArrayList.get(toTimeSlotArrayList.indexOf(fromTime) + NoOfSlotBooked);
                            activityBookAppoinmentBinding.timeNumberPicker.setValue(i);

                            activityBookAppoinmentBinding.timeNumberPicker.setDisplayedValues(null);
                            activityBookAppoinmentBinding.timeNumberPicker.setMinValue(0);
                            activityBookAppoinmentBinding.timeNumberPicker.setMaxValue(lstSubSlotTime.size() - 1);

                            activityBookAppoinmentBinding.timeNumberPicker.setDisplayedValues(lstSubSlotTime.toArray(new String[lstSubSlotTime.size()]));
                            activityBookAppoinmentBinding.timeNumberPicker.setWrapSelectorWheel(false);
                            break;
                        }
                    }
                    // Takes the matching sub-slot from the unfiltered list and the NoOfSlotBooked
                    // − 1 entries after it, by position. With the match at position 2 and
                    // NoOfSlotBooked 2, positions 2 and 3 are taken.
                    mSelectedSubSlotList = new ArrayList<>();

                    int j = 0;
                    for (SubSlotListWrapper subSlot : appointmentTimingResult.getLstSubSlotList()) {

                        if (subSlot.getFromTime().trim().equals(mSelectedTime.trim())) {

                            mSelectedSubSlotList.add(subSlot);
                            List<SubSlotListWrapper> subSlots = appointmentTimingResult.getLstSubSlotList();
                            for (int i = j + 1; i < NoOfSlotBooked + j; i++) {
                                mSelectedSubSlotList.add(subSlots.get(i));
                            }

                            break;
                        }
                        j++;
                    }


                    // Editing without an AppointmentId checks the first start the same way a new
                    // booking does, and marks Slot Full if it is allocated.
                    if (AppointmentId.equals("")) {

                        mSelectedTime = lstSubSlotTime.get(0);
                        for (SubSlotListWrapper subSlot : appointmentTimingResult.getLstSubSlotList()) {
                            if (subSlot.getFromTime().trim().equals(mSelectedTime.trim())) {
                                if (subSlot.isAllocated()) {
                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                    activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                    til.setError("Slot Full");
                                    redDot.setBackgroundResource(R.drawable.circle_red);
                                    isSlotBooked = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Each sub-slot that starts at AppointmentTime becomes mSelectedTimeSlot.
                    // Setting the count here runs the TextWatcher at once, while Editing is still
                    // true.
                    for (int i = 0; i < appointmentTimingResult.getLstSubSlotList().size(); i++) {
                        if (appointmentTimingResult.getLstSubSlotList().get(i).getFromTime().trim().equals(AppointmentTime.trim())) {
                            mSelectedTimeSlot = appointmentTimingResult.getLstSubSlotList().get(i);
                            AppLogger.debug("mSelectedTimeSlot2======>", mSelectedTimeSlot.toString());
                            mSelectedTime = AppointmentTime;
                            activityBookAppoinmentBinding.edtNumOfSlot.setText(String.valueOf(NoOfSlotBooked));
                        }

                    }

                    // Loads the minutes of the marked hour with selectedTime set to the edited
                    // start. setMinuteList passes that start to the minute adapter only on its
                    // first call.
                    for (int i = 0; i < hour.size(); i++) {
                        if (hour.get(i).isSelected()) {
                            selectedTime = AppointmentTime;
                            setMinuteList(hour.get(i).getHour(), appointmentTimingResult);
                            break;
                        }
                    }
                } else {
                    // A new booking preselects the first start and shows Slot Full if that start
                    // is allocated. It clears every hour mark and selectedTime so no minute is
                    // preselected. The adapters are refreshed only when a minute adapter exists
                    // from an earlier day.
                    mSelectedTime = lstSubSlotTime.get(0);
                    for (SubSlotListWrapper subSlot : appointmentTimingResult.getLstSubSlotList()) {
                        if (subSlot.getFromTime().trim().equals(mSelectedTime.trim())) {
                            if (subSlot.isAllocated()) {
                                activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                til.setError("Slot Full");
                                redDot.setBackgroundResource(R.drawable.circle_red);
                                isSlotBooked = true;
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < hour.size(); i++) {
                        hour.get(i).setSelected(false);
                    }
                    selectedTime = "";

                    if (minuteAdapter != null) {
                        if (hourAdapter != null) {
                            minuteAdapter.notifyDataSetChanged();
                            hourAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // newIndex is the new picker index into lstSubSlotTime.
                activityBookAppoinmentBinding.timeNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldIndex, int newIndex) {
                        // A new picker value clears the slot-full marker, makes the new index's
                        // time the selected start, and clears any typed count together with the
                        // summary. Clearing the count runs the TextWatcher with empty text.
                        til.setError(null);
                        redDot.setBackgroundResource(0);
                        isSlotBooked = false;
                        mSelectedTime = lstSubSlotTime.get(newIndex);
                        String selSlotTime = lstSubSlotTime.get(newIndex);
                        if (!activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim().isEmpty()) {
                            activityBookAppoinmentBinding.edtNumOfSlot.getText().clear();
                            activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                        }

                        // All three times are parsed with "hh:mma". A failure, such as the empty
                        // AppointmentTime of a new booking, leaves each time not yet parsed at the
                        // moment it was created.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mma");
                        Date appointmentStart = new Date();
                        Date appointmentEnd = new Date();
                        Date selectedStart = new Date();

                        AppLogger.debug("AppointmentTime =====> ", AppointmentTime);
                        try {

                            appointmentStart = sdf.parse(AppointmentTime);
                            appointmentEnd = sdf.parse(toTime);
                            selectedStart = sdf.parse(mSelectedTime);
                        } catch (Exception e) {
                            AppLogger.debug("Exception========>",e.getMessage());
                        }
                        // An allocated start always shows Slot Full for a new booking. For an
                        // update it shows Slot Full only outside the edited appointment's span
                        // from AppointmentTime to toTime, so the appointment's own slots stay
                        // choosable. With an edited span of 9:00AM to 9:30AM, an allocated 9:15AM
                        // is accepted and an allocated 10:00AM is not.
                        for (SubSlotListWrapper subSlot : appointmentTimingResult.getLstSubSlotList()) {
                            if (subSlot.getFromTime().equals(selSlotTime)) {
                                if (subSlot.isAllocated()) {
                                    if (AppointmentId.equals("")) {
                                        activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                        activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                        til.setError("Slot Full");
                                        redDot.setBackgroundResource(R.drawable.circle_red);
                                        isSlotBooked = true;
                                        break;
                                    } else {

                                        if (selectedStart.after(appointmentEnd) || selectedStart.before(appointmentStart)) {
                                            activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                            activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                            til.setError("Slot Full");
                                            redDot.setBackgroundResource(R.drawable.circle_red);
                                            isSlotBooked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                // Length of one sub-slot in minutes: (millis / 60000) % 60. A 9:00AM to 9:15AM
                // slot gives 900000 ms, so 15 is passed. A one-hour slot gives 60 % 60 = 0, which
                // selects the fixed 1, 2 and 3 hour options. If no sub-slot starts at
                // AppointmentTime, parsing "" throws and the spinner is left as it was.
                if (!AppointmentTime.trim().isEmpty()) {
                    try {
                        int i = 0;
                        String fromTimeTemp = "";
                        String toTimeTemp = "";
                        for (i = 0; i < appointmentTimingResult.getLstSubSlotList().size(); i++) {
                            if (AppointmentTime.trim().equals(appointmentTimingResult.getLstSubSlotList().get(i).getFromTime().trim())) {
                                fromTimeTemp = appointmentTimingResult.getLstSubSlotList().get(i).getFromTime().trim();
                                toTimeTemp = appointmentTimingResult.getLstSubSlotList().get(i).getToTime().trim();
                                break;
                            }
                        }
                        Date slotStart = DateFormatUtils.parse(fromTimeTemp, "h:mma");
                        Date slotEnd = DateFormatUtils.parse(toTimeTemp, "h:mma");
                        long millis = slotEnd.getTime() - slotStart.getTime();
                        int hours = (int) millis / (1000 * 60 * 60);
                        int minutes = (int) (millis / (1000 * 60)) % 60;
                        setSlotListSpinner(minutes);
                    } catch (Exception e) {
                        AppLogger.debug("Exception", e.getMessage());

                    }
                } else {

                    // A new booking takes the length from entry 0 of the unfiltered list, whether
                    // or not that sub-slot has expired.
                    try {
                        Date slotStart = DateFormatUtils.parse(appointmentTimingResult.getLstSubSlotList().get(0).getFromTime().trim(), "h:mma");
                        Date slotEnd = DateFormatUtils.parse(appointmentTimingResult.getLstSubSlotList().get(0).getToTime().trim(), "h:mma");
                        long millis = slotEnd.getTime() - slotStart.getTime();
                        int hours = (int) millis / (1000 * 60 * 60);
                        int minutes = (int) (millis / (1000 * 60)) % 60;
                        setSlotListSpinner(minutes);
                    } catch (Exception e) {
                        AppLogger.debug("Exception", e.getMessage());

                    }
                }
            } else {

                // The day has no sub-slots at all, so the picker shows "No Time Slot" and the slot
                // lists are dropped.
                ArrayList<String> slot = new ArrayList<>();
                slot.add("No Time Slot");
                setTimePicker(slot);
                activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                if (mSlotList != null) {
                    mSlotList = null;
                    mSelectedSubSlotList = null;
                }
            }
        }
    }


    /**
     * Returns every date from fromDate to toDate (both "yyyy-MM-dd", inclusive) that falls on the
     * weekday named by day. Past days are removed and today is kept. day may be the full name or a
     * prefix of it, so "Wed" and "Wednesday" both match. A parse error returns what was collected
     * so far.
     */
    private ArrayList<Date> getallWeekDays(String fromDate, String toDate, String day) {

        ArrayList<Date> dates = new ArrayList<>();

        SimpleDateFormat stringtoDateformatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {

            Date startDate = stringtoDateformatter.parse(fromDate);
            Date endDate = stringtoDateformatter.parse(toDate);

            // Steps one day at a time until the first match, then one week at a time, up to
            // endDate inclusive. Starting on a Monday with day "Wednesday", it visits Monday,
            // Tuesday and Wednesday, then every following Wednesday up to the end.
            while (!startDate.after(endDate)) {
                String days = AppLogger.formatDate(startDate.getTime(), "EEEE");
                Date result;
                Calendar cal;
                // The day name comes from AppLogger.formatDate with "EEEE", so day must be spelled
                // as that formatter writes it.
                if (days.startsWith(day) || days.equalsIgnoreCase(day)) {
                    result = startDate;
                    dates.add(result);

                    // matching weekday found, jump ahead one week
                    cal = Calendar.getInstance();
                    cal.setTime(startDate);
                    // Adding one WEEK_OF_MONTH moves forward seven days, and Calendar.add carries
                    // the move across month and year ends.
                    cal.add(Calendar.WEEK_OF_MONTH, 1);
                    // Formatting and parsing again with "yyyy-MM-dd" keeps startDate at local
                    // midnight, so the after(endDate) test compares whole days.
                    fromDate = stringtoDateformatter.format(cal.getTime());
                    startDate = stringtoDateformatter.parse(fromDate);
                } else {
                    cal = Calendar.getInstance();
                    cal.setTime(startDate);
                    cal.add(Calendar.DATE, 1);
                    fromDate = stringtoDateformatter.format(cal.getTime());
                    startDate = stringtoDateformatter.parse(fromDate);
                }
            }

        } catch (ParseException e) {
            AppLogger.e("DATEEXPCETION","prepareTimePicker()",e.fillInStackTrace());
        }

        // drop dates before today
        for (Iterator<Date> iterator = dates.iterator(); iterator.hasNext(); ) {
            Date date = iterator.next();
            date.setSeconds(0);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND,0);
            // Today at local midnight, through the same format-and-parse round trip. The collected
            // dates are also at midnight, so today compares equal and is kept.
            String currentDateAndTime = stringtoDateformatter.format(calendar.getTime());
            try {
                Date currentDate = stringtoDateformatter.parse(currentDateAndTime);

                if (!date.after(currentDate) && date.compareTo(currentDate) != 0) {
                    iterator.remove();
                }
            } catch (ParseException e) {
                AppLogger.e(getClass().getSimpleName(),"EXP",e.fillInStackTrace());
            }
        }
        return dates;
    }

    /**
     * Init the calendar view
     */
    private void initCalendar() {
        // The calendar's own month arrows are kept so the nextbtn and prevbtn clicks can forward
        // to them.
        buttonFuture = activityBookAppoinmentBinding.calendarView.getFutureButton();
        buttonPast = activityBookAppoinmentBinding.calendarView.getPastButton();
        activityBookAppoinmentBinding.calendarView.setOnDateChangedListener(this);
        activityBookAppoinmentBinding.calendarView.setShowOtherDates(0);
        activityBookAppoinmentBinding.calendarView.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays_mine)));
        Calendar calendar = Calendar.getInstance();

        // When editing, the appointment's "dd-MMM-yyyy" day is preselected. The round trip through
        // the Date.toString-style pattern gives back the day that was parsed.
        if (Editing) {
            try {
                java.text.DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

                AppLogger.debug("AppointmentDate",AppointmentDate);
                Date date = df.parse(AppointmentDate);


                DateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                String NewDateString;
                NewDateString = fmt.format(date);

                DateFormat newformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                Date MyDate = newformat.parse(NewDateString);
                calendar.setTime(MyDate);

                activityBookAppoinmentBinding.calendarView.setSelectedDate(calendar.getTime());

                AppLogger.debug("AppointmentDate===after===>",AppointmentDate);

            } catch (ParseException ee) {

                ee.printStackTrace();

            }
        } else {
            activityBookAppoinmentBinding.calendarView.setSelectedDate(calendar.getTime());

        }

        activityBookAppoinmentBinding.calendarView.setOnMonthChangedListener(this);

        // Limits the calendar to January 1 of this year through December 31 of next year; Calendar
        // months count from 0, so 11 is December.
        Calendar yearStart = Calendar.getInstance();
        yearStart.set(yearStart.get(Calendar.YEAR), 0, 1);

        Calendar nextYearEnd = Calendar.getInstance();
        nextYearEnd.set(yearStart.get(Calendar.YEAR) + 1, 11, 31);

        activityBookAppoinmentBinding.calendarView.state().edit().setMinimumDate(yearStart.getTime()).setMaximumDate(nextYearEnd.getTime()).commit();

        //Add colors to calendar view
        activityBookAppoinmentBinding.calendarView.addDecorators(new MySelectorDecorator(getActivity()), new DisabledDaysDecorator(), oneDayDecorator);
    }

    /**
     * Spinner styling is applied before createListForSpinners sets the doctor adapter, and that
     * adapter is where the loading chain starts.
     */
    private void initSpinners() {

        AppLogger.prepareSpinner(activityBookAppoinmentBinding.spinnerDoctor);
        AppLogger.prepareSpinner(activityBookAppoinmentBinding.spinnerLocation);

        AppLogger.applySpinnerStyle(activityBookAppoinmentBinding.spinnerDoctor);
        AppLogger.applySpinnerStyle(activityBookAppoinmentBinding.spinnerLocation);
        createListForSpinners();
    }

    /**
     * Function to prepare a timer view when a date is selected
     *
     * @param calendarDay : Calendar day selected
     */
    private void prepareTimePicker(CalendarDay calendarDay) {
        AppLogger.debug("CalendarDay ===>",calendarDay.getDate().toString());
        // In edit mode the day passed in is ignored. The appointment's own day is selected again
        // and its timings are requested, so any date selection made while Editing is true reloads
        // that day.
        if (Editing) {
            AppLogger.debug("AppointmentDate======>",""+AppointmentDate);
            try {
                DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                Date date1 = df.parse(AppointmentDate);

                activityBookAppoinmentBinding.calendarView.setSelectedDate(date1);
                activityBookAppoinmentBinding.calendarView.setCurrentDate(date1);

                String formattedDate = AppLogger.formatDate(date1, "yyyy-MM-dd");

                activityBookAppoinmentBinding.tvSelectDay.setText((DateFormatUtils.format(date1, "EEE, dd-MMM-yyyy")));
                mPresenter.getListOfDoctorTimingForAppointment(mSelectedDoctorAssistantId, mSelectedLocationId, formattedDate);


            } catch (Exception ee) {
                AppLogger.debug("Exception=====>",ee.getMessage());
            }

        } else {
            // The first non-editing call replaces the passed day with the "dd-MM-yyyy"
            // selectedDate. If parsing fails, including when selectedDate is null, the passed day
            // is used. flag is cleared either way.
            if (flag) {
                try {
                    String s = selectedDate;
                    AppLogger.debug("selectedate",s);
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    Date date2 = df.parse(s);
                    calendarDay = CalendarDay.from(date2);

                    activityBookAppoinmentBinding.calendarView.setSelectedDate(date2);
                    activityBookAppoinmentBinding.calendarView.setCurrentDate(calendarDay);
                } catch (Exception e) {
                    AppLogger.debug("DateParseException",e.getMessage());

                }
                flag = false;
            }
            activityBookAppoinmentBinding.rvMinute.setVisibility(View.GONE);
            activityBookAppoinmentBinding.tvSelectDay.setText((DateFormatUtils.format(calendarDay.getDate(), "EEE, dd-MMM-yyyy")));
            // The day is sent to the presenter as "yyyy-MM-dd" together with the selected doctor
            // and location ids.
            String formattedDate = AppLogger.formatDate(calendarDay.getDate(), "yyyy-MM-dd");
            mPresenter.getListOfDoctorTimingForAppointment(mSelectedDoctorAssistantId, mSelectedLocationId, formattedDate);


        }
    }

    /**
     * difference is the length of one sub-slot in minutes. Each position p stands for p + 1 slots:
     * its label goes into slotList and its length in minutes into slotMin, so the two lists share
     * indices.
     */
    private void setSlotListSpinner(int difference) {

        ArrayList<String> slotList = new ArrayList<>();
        slotMin = new ArrayList<>();
        AppLogger.debug("Difference",""+difference);
        // 0 comes from a one-hour sub-slot (60 % 60), so the options are 1, 2 and 3 hours.
        if (difference == 0) {
            slotList.add("1 Hour");
            slotMin.add(60);

            slotList.add("2 Hour");
            slotMin.add(120);

            slotList.add("3 Hour");
            slotMin.add(180);
        } else {

            // Adds multiples of difference up to 180 minutes. For 45 the labels are "45 Minutes",
            // "1 Hour 30 Minutes", "2 Hour 15 Minutes" and "3 Hour", with slotMin 45, 90, 135 and
            // 180.
            for (int i = difference; i <= 180; i += difference) {
                if (i >= 180) {

                    int k = i - 180;
                    if (k == 0) {

                        slotList.add("3 Hour");
                    } else {
                        slotList.add("3 Hour " + k + " Minutes");
                    }
                } else if (i >= 120) {
                    int k = i - 120;
                    if (k == 0) {
                        slotList.add("2 Hour");
                    } else {
                        slotList.add("2 Hour " + k + " Minutes");
                    }
                } else if (i >= 60) {
                    int k = i - 60;
                    if (k == 0) {
                        slotList.add("1 Hour");
                    } else {
                        slotList.add("1 Hour " + k + " Minutes");
                    }
                } else {
                    slotList.add(i + " Minutes");
                }

                slotMin.add(i);
            }
        }

        // The blank last label gives slotList one more entry than slotMin.
        slotList.add("");
        PatientSpinnerAdapter patientSpinnerAdapter = new PatientSpinnerAdapter(mContext, slotList, true);
        activityBookAppoinmentBinding.spinnerSlotDuration.setAdapter(patientSpinnerAdapter);
        // When a count is already known it is preselected as position count − 1. Two 15-minute
        // slots select position 1, and slotInMilli becomes 30 × 60 × 1000 = 1,800,000.
        if (NoOfSlotBooked != 0) {

            AppLogger.debug("Selected",""+(NoOfSlotBooked - 1));
            activityBookAppoinmentBinding.spinnerSlotDuration.setSelection(NoOfSlotBooked - 1);

            slotInMilli = (slotMin.get(NoOfSlotBooked - 1) * 60L * 1000);

        } else {
            AppLogger.debug("Selected","0");
            activityBookAppoinmentBinding.spinnerSlotDuration.setSelection(0);
            slotInMilli = (slotMin.get(0) * 60L * 1000);
        }

        // Parses the picked start with "hh:mma". An empty start, as left after a location or date
        // change, throws ParseException into the catch, so changing the duration before a start is
        // picked updates nothing.
        activityBookAppoinmentBinding.spinnerSlotDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                try {
                    Date startTime = new SimpleDateFormat("hh:mma").parse(selectedFromTimePicker);


                    AppLogger.debug("slotMin ","" +slotMin.get(position));
                    slotInMilli = (slotMin.get(position) * 60L * 1000);
                    long selectedEndTime = startTime.getTime() + slotInMilli;
                    AppLogger.debug("selectedEndTime ",""+selectedEndTime);
                    Date endTime = new Date(selectedEndTime);
                    selectedendTimePicker = DateFormatUtils.format(endTime, "hh:mma");
                    AppLogger.debug("endTime ",""+selectedendTimePicker);
                    mSelectedTime = selectedFromTimePicker;


                    NoOfSlotBooked = position + 1;
                    AppLogger.debug("mSlotList size",""+mSlotList.size());
                    mSelectedSubSlotList = new ArrayList<>();

                    int j = 0;
                    // Takes the slot that starts at mSelectedTime and the NoOfSlotBooked − 1 slots
                    // after it in mSlotList; three slots from index 5 give 5, 6 and 7. Running
                    // past the end throws IndexOutOfBoundsException, and the catch reports how
                    // many slots were gathered. No match leaves the list empty.
                    for (int i = 0; i < mSlotList.size(); i++) {
                        String slotFromTime = mSlotList.get(i).getFromTime().trim();
                        if (slotFromTime.equals(mSelectedTime.trim())) {

                            mSelectedSubSlotList.add(mSlotList.get(i));
                            AppLogger.debug("mSelectedSubSlotList","From Time added");
                            List<SubSlotListWrapper> slotsCopy = new ArrayList<>(mSlotList);
                            for (int k = j + 1; k < NoOfSlotBooked + j; k++) {

                                mSelectedSubSlotList.add(slotsCopy.get(k));
                                AppLogger.debug("mSelectedSubSlotList","To Time added");
                            }

                            break;
                        }
                        j ++;
                    }

                    if (mSelectedSubSlotList == null) {
                        AlertHelper.getInstance().showMessage((Activity)mContext, getString(R.string.Please_fill_all_the_details));
                    }


                    // The count is written last, which runs the TextWatcher. The watcher checks
                    // the run against allocation and writes the summary.
                    activityBookAppoinmentBinding.edtNumOfSlot.setText(String.valueOf(position + 1));

                } catch (Exception e) {
                    AppLogger.debug("Exception",e.getMessage());
                    if(e instanceof IndexOutOfBoundsException){ //if we tend to access invalid/non-existent items.
                        AlertHelper.getInstance().showMessage(getActivity(), "Only " + String.valueOf(mSelectedSubSlotList.size()) + " continuous slots are available");
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Clears the displayed values before changing the range, so NumberPicker never reads the old
     * labels with new bounds. An empty list calls this method again with the single "No Time Slot"
     * label, which cannot recurse further, then alerts and drops the slot state.
     */
    private void setTimePicker(ArrayList<String> toString) {

        if (toString.size() != 0) {
            activityBookAppoinmentBinding.timeNumberPicker.setValue(0);

            activityBookAppoinmentBinding.timeNumberPicker.setDisplayedValues(null);
            activityBookAppoinmentBinding.timeNumberPicker.setMinValue(0);
            activityBookAppoinmentBinding.timeNumberPicker.setMaxValue(toString.size() - 1);

            activityBookAppoinmentBinding.timeNumberPicker.setDisplayedValues(toString.toArray(new String[toString.size()]));
            activityBookAppoinmentBinding.timeNumberPicker.setWrapSelectorWheel(false);
        } else {
            ArrayList<String> slot = new ArrayList<>();
            slot.add("No Time Slot");
            setTimePicker(slot);
            AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.no_time_slot_for_date));
            activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
            activityBookAppoinmentBinding.edtNumOfSlot.setText("");
            if (mSlotList != null) {
                mSlotList = null;
                mSelectedSubSlotList = null;
            }
        }
    }

    /**
     * The leftmost toolbar text is drawn with the icon typeface and acts as the back button.
     */
    private void setUpActionBar() {
        // Handling the action bar here
        toolbar = (Toolbar) ((ViewGroup) findViewById(R.id.actionbar));
        TextView tv_mid = toolbar.findViewById(R.id.actionbar_leftMost);
        title = toolbar.findViewById(R.id.tv_actionbar_tiitle);
        title.setText(getString(R.string.menu_appointments));
        tv_mid.setTypeface(DriefCaseApplication.getIconTypeface());
        tv_mid.setVisibility(View.VISIBLE);
        tv_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActivityHelper.setupToolbar(toolbar, this);
    }

    /**
     * The binding and context are stored first because setUpActionBar and every later step use
     * them. The intent extras are read next, then the presenter is created, and only after that
     * initSpinners starts the doctor, location and day loading chain.
     */
    @Override
    public void init(ViewDataBinding v) {

        activityBookAppoinmentBinding = (ActivityBookAppointmentBinding) v;
        mContext = getActivity();
        setUpActionBar();
        if (getIntent() != null) {
            patientID = getIntent().getStringExtra("PatientID");
            patientName = getIntent().getStringExtra("PatientName");
            patientMobile = getIntent().getStringExtra("mbNumber");
            patientEmail = getIntent().getStringExtra("emailID");
            isFromPatientQueue = getIntent().getBooleanExtra("fromPQ", false);

            doctorAssistantId = getIntent().getStringExtra("DoctorAssistantId");
            doctorFullName = getIntent().getStringExtra("DoctorName");
            doctorEmailId = getIntent().getStringExtra("DoctorEmail");
            // The doctor name is split at single spaces: "A B" gives first name "A" and last name
            // "B". A name with no space makes items[1] throw, and a longer name keeps only its
            // second word as the last name.
            Pattern pattern = Pattern.compile("[ ]");
            String[] items = pattern.split(doctorFullName);

            doctorFirstName = items[0];
            doctorLastName = items[1];

        }

        mPresenter = new NewBookingAppointmentPresenterImpl(this);
        activityBookAppoinmentBinding.btnConfirm.setOnClickListener(this);
        activityBookAppoinmentBinding.btnNextMonth.setOnClickListener(this);
        activityBookAppoinmentBinding.btnPrevMonth.setOnClickListener(this);
        activityBookAppoinmentBinding.btnNextDate.setOnClickListener(this);
        activityBookAppoinmentBinding.btnPrevDate.setOnClickListener(this);
        activityBookAppoinmentBinding.btnNextDate.setTypeface(DriefCaseApplication.getIconTypeface());
        Typeface typeface = DriefCaseApplication.getIconTypeface();
        til = findViewById(R.id.text_input_layout);
        redDot = findViewById(R.id.redDot);


        if (getIntent().getBooleanExtra("Editing", false)) {
            Remark = getIntent().getStringExtra("Remark");
            AppointmentId = getIntent().getStringExtra("AppointmentId");
            TimeSlotId = getIntent().getStringExtra("TimeSlotId");
            LocationId = getIntent().getStringExtra("LocationId");
            DoctorName = getIntent().getStringExtra("DoctorName");
            NoOfSlotBooked = getIntent().getIntExtra("NoOfSlotBooked", 1);
            AppointmentDateTime = getIntent().getStringExtra("AppointmentDateTime");
            PatientId = getIntent().getStringExtra("PatientId");
            Email = getIntent().getStringExtra("Email");
            // AppointmentDateTime must be "dd-MMM-yyyy" and a time such as "09:30AM", separated by
            // whitespace, with the suffix attached to the minutes.
            String date[] = AppointmentDateTime.split("\\s+");
            AppointmentDate = date[0].trim();
            AppointmentTime = date[1].trim();
            Pattern pattern = Pattern.compile("[:]");
            String[] items = pattern.split(AppointmentTime);

            AppLogger.debug("Length====>","2");

            // parseInt drops a leading zero, so "09:30AM" becomes "9:30AM" and matches the
            // sub-slot start texts.
            AppointmentTime = Integer.parseInt(items[0]) + ":" + items[1];


            AppLogger.debug("LocationId", LocationId);
            AppLogger.debug("NoOfSlotBooked",""+NoOfSlotBooked);
            AppLogger.debug("TimeSlotId=====>",""+TimeSlotId);
            AppLogger.debug("AppointmentDateTime","Date====>" + AppointmentDate + "Time ===>" + AppointmentTime);
            int hour= 0;
            Editing = true;
            // Converts the hour to 24-hour form for the TimePicker: "02:15PM" sets 14 and 15. An
            // hour of "12" is passed on unchanged.
            hour = Integer.valueOf(items[0]);
            if (!items[0].equals("12")) {
                if (items[1].substring(2).equals("PM")) {

                    hour = Integer.valueOf(items[0]);
                    hour += 12;

                }
            }
            activityBookAppoinmentBinding.timePicker.setCurrentHour(hour);

            activityBookAppoinmentBinding.timePicker.setCurrentMinute(Integer.valueOf(items[1].substring(0,2)));
            // Gives the duration spinner listener a start to parse before the user touches the
            // picker.
            selectedFromTimePicker=AppointmentTime;


        } else {

            selectedDate=getIntent().getStringExtra("SelectedDate");
        }

        if (!AppointmentId.equals("")) {
            activityBookAppoinmentBinding.tvAppointmentTitle.setText(getString(R.string.Update_Appointment));
        }
        // The doctor spinner is filled before the calendar is set up, and the picker starts on "No
        // Time Slot" until a day loads.
        initSpinners();
        initCalendar();
        ArrayList<String> slot = new ArrayList<>();
        slot.add("No Time Slot");
        setTimePicker(slot);

        activityBookAppoinmentBinding.iconTextSecondary.setTypeface(typeface);
        activityBookAppoinmentBinding.iconButton.setTypeface(typeface);
        activityBookAppoinmentBinding.iconText.setTypeface(typeface);
        activityBookAppoinmentBinding.iconButton.setOnClickListener(this);
        activityBookAppoinmentBinding.btnConfirm.setOnClickListener(this);
        activityBookAppoinmentBinding.tvSelectDay.setOnClickListener(this);


        // Turns the 24-hour picker value into the "h:mmAM" form used by the sub-slots. 0:05
        // becomes "12:5AM", 12:30 becomes "12:30PM" and 14:30 becomes "2:30PM"; minutes are not
        // padded yet.
        activityBookAppoinmentBinding.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                String state;
                if (hourOfDay < 12) {
                    state = "AM";
                } else {
                    state = "PM";
                }
                AppLogger.debug("Time hour",""+hourOfDay);
                AppLogger.debug("Time minutes",""+minute);
                String selectedTime;
                if (hourOfDay < 12) {
                    if (hourOfDay == 0) {
                        selectedTime = "12:" + minute + state;
                    } else {
                        selectedTime = hourOfDay + ":" + minute + state;
                    }
                } else {
                    if (hourOfDay>12){
                        selectedTime = (hourOfDay-12) + ":" + minute + state;

                    }else {
                        selectedTime = 12 + ":" + minute + state;

                    }

                }

                AppLogger.debug("Time outside",selectedTime);

                try {
                    // Converting from "h:ma" to "h:mma" pads the minutes, so "9:5AM" becomes
                    // "9:05AM". If conversion fails the unpadded text is kept.
                    selectedFromTimePicker = DateFormatUtils.convert(selectedTime,"h:ma","h:mma");
                    AppLogger.debug("Time inside",selectedFromTimePicker);

                } catch(Exception e){
                    selectedFromTimePicker=selectedTime;
                    AppLogger.debug("Time exception",selectedTime);
                    AppLogger.debug("Exception",e.getMessage());

                }
                try {
                    // Before any day loads, mSlotList is null, so sizing it throws and the catch
                    // ends the handler after only the start, end and selected time have been
                    // stored.
                    Date startTime = new SimpleDateFormat("hh:mma").parse(selectedFromTimePicker);
                    long selectedStartTime = startTime.getTime() + slotInMilli;
                    Date endTime = new Date(selectedStartTime);
                    selectedendTimePicker = DateFormatUtils.format(endTime, "hh:mma");
                    mSelectedTime = selectedFromTimePicker;

                    NoOfSlotBooked = activityBookAppoinmentBinding.spinnerSlotDuration.getSelectedItemPosition() + 1;
                    AppLogger.debug("NoOfSlotBooked",""+NoOfSlotBooked);
                    AppLogger.debug("mSlotList size",""+mSlotList.size());
                    mSelectedSubSlotList = new ArrayList<>();
                    int j = 0;
                    // Builds the run the same way the duration spinner does: the matching start
                    // plus the NoOfSlotBooked − 1 slots that follow it.
                    for (int i = 0; i < mSlotList.size(); i++) {
                        String slotFromTime = mSlotList.get(i).getFromTime().trim();
                        if (slotFromTime.equals(mSelectedTime.trim())) {
                            mSelectedSubSlotList.add(mSlotList.get(i));
                            AppLogger.debug("mSelectedSubSlotList","From Time added");
                            List<SubSlotListWrapper> slotsCopy = new ArrayList<>(mSlotList);
                            for (int k = j + 1; k < NoOfSlotBooked + j; k++) {

                                mSelectedSubSlotList.add(slotsCopy.get(k));
                                AppLogger.debug("mSelectedSubSlotList","To Time added");
                            }

                            break;
                        }
                        j++;
                    }

                    if (mSelectedSubSlotList == null) {
                        AlertHelper.getInstance().showMessage((Activity)mContext, getString(R.string.Please_fill_all_the_details));
                    }

                    // no slot starts at the picked time: snap the picker to the next slot start
                    if(mSelectedSubSlotList.size()==0){
                        // Snaps only between two starts of the same TimeSlotId. With 9:00AM and
                        // 9:15AM in one group, picking 9:07 moves the picker to 9:15, and setting
                        // the hour and minute runs this listener again with a matching start. A
                        // time before the first start or after the last one is not moved.
                        for (int i=0;i<mSlotList.size()-1;i++){
                            String slotFrom=mSlotList.get(i).getFromTime().trim();
                            String nextSlotFrom=mSlotList.get(i+1).getFromTime().trim();
                            SimpleDateFormat format=new SimpleDateFormat("h:mma");
                            Date slotStart=format.parse(slotFrom);
                            Date nextSlotStart=format.parse(nextSlotFrom);
                            Date date=format.parse(selectedFromTimePicker);
                            AppLogger.debug(slotFrom,nextSlotFrom);
                            if (date.after(slotStart)&&date.before(nextSlotStart)&&mSlotList.get(i).getTimeSlotId().equals(mSlotList.get(i+1).getTimeSlotId())){
                                AppLogger.debug("Inside"+slotFrom,nextSlotFrom);
                                String nextSlotParts[]=nextSlotFrom.split(":");
                                int hour= 0;
                                hour = Integer.valueOf(nextSlotParts[0]);
                                if (!nextSlotParts[0].equals("12")) {
                                    if (nextSlotParts[1].substring(2).equals("PM")) {

                                        hour = Integer.valueOf(nextSlotParts[0]);
                                        hour += 12;

                                    }
                                }
                                activityBookAppoinmentBinding.timePicker.setCurrentHour(hour);
                                activityBookAppoinmentBinding.timePicker.setCurrentMinute(Integer.valueOf(nextSlotParts[1].substring(0,2)));
                                break;

                            } else {
                                int k=mSlotList.size();
                            }
                        }

                    }
                    // The summary is written after the count, so it replaces whatever the
                    // TextWatcher wrote. It shows the picker's start and computed end, not the
                    // sub-slot list.
                    activityBookAppoinmentBinding.edtNumOfSlot.setText(String.valueOf(NoOfSlotBooked));
                    activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (selectedFromTimePicker) + " to " + selectedendTimePicker + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " +mSelectedLocation.getLocation() + " clinic");

                } catch (Exception e){
                    AppLogger.debug("TimeChangedException",e.getMessage());
                }

            }
        });



        // Checks the count the user typed against the chosen start. It runs on every text change,
        // including setText calls made in code and its own clears; empty text only clears the
        // summary.
        activityBookAppoinmentBinding.edtNumOfSlot.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // No break in this loop, so when several sub-slots share the start the last one
                // decides whether it is full.
                if (mSlotList != null) {

                    boolean full = false;
                    for (SubSlotListWrapper subSlot : mSlotList) {
                        if (subSlot.getFromTime().trim().equals(mSelectedTime.trim())) {
                            full = subSlot.isAllocated();
                        }
                    }
                    String selectedAppeTime = "";
                    if (!full && editable.length() > 0) {
                        java.text.DateFormat df;
                        Date date1 = null;

                        Date date2 = null;
                        // "Now" is cut to the minute by formatting and parsing with "dd-MMM-yyyy
                        // hh:mm a" in Locale.US.
                        df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
                        Calendar cal = Calendar.getInstance();

                        String currentTime = AppLogger.formatDate(cal.getTime(), "dd-MMM-yyyy hh:mm a");
                        try {

                            date1 = df.parse(currentTime);
                        }
                        catch (ParseException e) {
                            AppLogger.e(getClass().getSimpleName(),"Msg==",e.fillInStackTrace());
                        }


                        // Puts a space before the suffix, so "9:15AM" becomes "9:15 AM" and fits
                        // the "hh:mm a" pattern.
                        selectedAppeTime = (mSelectedTime.substring(0, mSelectedTime.length() - 2) + " " + mSelectedTime.substring(mSelectedTime.length() - 2, mSelectedTime.length()));
                        try {
                            date2 = df.parse((AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "dd-MMM-yyyy")) + " " + selectedAppeTime);
                        }
                        catch (ParseException e) {
                            AppLogger.e(getClass().getSimpleName(),"Msg==",e.fillInStackTrace());
                        }

                        if (date2.after(date1)) {
                            try {
                                CalendarDay calendarDay = new CalendarDay(date2);
                                AppLogger.debug("calendarDay===>",""+calendarDay);
                                AppLogger.debug("dates===>",""+String.valueOf(dates));
                                // A start still to come must be on a working day. Clearing the
                                // count here runs the watcher again with empty text.
                                if (!dates.contains(calendarDay)) {

                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                    activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                    AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.appointment_timeslot_error_invalid_date));
                                    return;
                                }
                            }
                            catch (Exception ee) {
                                AppLogger.e("EXPETION","Chek",ee.fillInStackTrace());
                            }
                            activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                            if (Integer.valueOf(editable.toString()) > 0) {
                                // The group is every slot of the day that shares the selected
                                // slot's TimeSlotId, and the map only ever holds that one key. j
                                // counts the free slots in the group.
                                LinkedHashMap<String, List<SubSlotListWrapper>> map = new LinkedHashMap<>();
                                for (SubSlotListWrapper subSlot : mSlotList) {

                                    AppLogger.debug("s1.getFromTime().trim()===>" + subSlot.getFromTime().trim(), "mSelectedTime====>" + mSelectedTime);
                                    if (subSlot.getFromTime().trim().equals(mSelectedTime.trim())) {
                                        mSelectedTimeSlot = subSlot;

                                        List<SubSlotListWrapper> groupSlots = new ArrayList<>();
                                        for (SubSlotListWrapper slot : mSlotList) {
                                            if (slot.getTimeSlotId().equals(subSlot.getTimeSlotId())) {
                                                groupSlots.add(slot);
                                            }
                                        }

                                        map.put(subSlot.getTimeSlotId(), groupSlots);
                                        break;
                                    }

                                }

                                List<SubSlotListWrapper> groupSlots = map.get(mSelectedTimeSlot.getTimeSlotId());
                                AppLogger.debug("mSelectedTimeSlot1======>",mSelectedTimeSlot.getTimeSlotId().toString());
                                int j = 0;
                                for (SubSlotListWrapper groupSlot : groupSlots) {
                                    AppLogger.debug("s3====>",groupSlot.toString());
                                    if (!groupSlot.isAllocated()) {
                                        j++;
                                    }
                                }

                                // The count must first fit the group's free total and then the
                                // unbroken run that starts at the selection.
                                if (Integer.valueOf(activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim()) <= j) {

                                    // collect the free slots that follow the selected one without a gap
                                    boolean inRun = false;
                                    int runLength = 0;
                                    List<SubSlotListWrapper> freeRun = new ArrayList<>();
                                    // Worked example: the group is 9:00AM free, 9:15AM selected,
                                    // 9:30AM free, 9:45AM booked, 10:00AM free. j is 4, so a count
                                    // of 3 passes the first check. The run stops at 9:45AM, so
                                    // runLength is 2 and the "Only 2 continuous slots" path is taken.
                                    for (SubSlotListWrapper slot : groupSlots) {
                                        if (slot.getFromTime().equals(mSelectedTimeSlot.getFromTime())) {
                                            freeRun.add(slot);
                                            runLength++;
                                            inRun = true;
                                            continue;
                                        }
                                        if (inRun && !slot.isAllocated()) {
                                            freeRun.add(slot);
                                            runLength++;
                                        } else {
                                            if (inRun && slot.isAllocated()) {
                                                break;
                                            }
                                        }
                                    }


                                    if (Integer.valueOf(activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim()) <= runLength) {

                                        mSelectedSubSlotList = new ArrayList<>();
                                        for (SubSlotListWrapper slot : freeRun) {
                                            activityBookAppoinmentBinding.tvAppointmentSummary.setText(mSelectedTime);
                                            AppLogger.debug("b.indexOf(aa) ==>",freeRun.indexOf(slot) + "|| fromTome ==>" + slot.getFromTime()+"||  edtNumOfSlot===> "+activityBookAppoinmentBinding.edtNumOfSlot.getText().toString());
                                            // Keeps the first N entries of the run, where N is the
                                            // typed count. indexOf relies on each wrapper
                                            // appearing only once in freeRun.
                                            if (freeRun.indexOf(slot) <= Integer.valueOf(activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim()) - 1) {
                                                AppLogger.debug(" Inside if  ----- b.indexOf(aa) ==>",freeRun.indexOf(slot) + "|| fromTime ==>" + slot.getFromTime()+"|| toTime"+slot.getToTime());


                                                mSelectedSubSlotList.add(slot);

                                            }
                                        }
                                        if (mSelectedSubSlotList.size() > 0) {

                                            // The summary runs from the first slot's start to the
                                            // last slot's end, each with a space inserted before
                                            // the suffix.
                                            String firstFromTime=mSelectedSubSlotList.get(0).getFromTime().trim();
                                            String startTime = firstFromTime.substring(0, firstFromTime.length() - 2) + " " + firstFromTime.substring(firstFromTime.length() - 2, firstFromTime.length());


                                            String lastToTime=mSelectedSubSlotList.get(mSelectedSubSlotList.size() - 1).getToTime().trim();
                                            String endTime = lastToTime.substring(0, lastToTime.length() - 2) + " " + lastToTime.substring(lastToTime.length() - 2, lastToTime.length());
                                            activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (startTime) + " to " + endTime + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " + mSelectedLocation.getLocation() + " clinic");

                                        }
                                    }
                                    else {
                                        // The count is longer than the run. A new booking gets the
                                        // run length in an alert. For an update, if the slot right
                                        // after the selection starts at AppointmentTime, the
                                        // summary ends at the start of slot i + count; a selection
                                        // at index 3 with count 2 ends at slot 5's start. If the
                                        // selected start is not found, i falls back to 0.
                                        if (!Editing) {
                                            if (AppointmentId.equals("")) {
                                                AlertHelper.getInstance().showMessage(getActivity(), "Only " + String.valueOf(runLength) + " continuous slots are available");
                                            } else {

                                                int i = 0;
                                                for (i = 0; i < mSlotList.size(); i++) {
                                                    if (mSelectedTime.trim().equals(mSlotList.get(i).getFromTime().trim())) {
                                                        break;
                                                    }
                                                }
                                                if (i >= mSlotList.size()) {
                                                    i = 0;
                                                }
                                                if(mSlotList.get(i+1).getFromTime().trim().equals(AppointmentTime.trim())) {
                                                    String fromTime = mSelectedTime;
                                                    String toTime = mSlotList.get(i + Integer.parseInt(editable.toString())).getFromTime().trim();
                                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (fromTime) + " to " + toTime + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " + mSelectedLocation.getLocation() + " clinic");
                                                }else{
                                                    AlertHelper.getInstance().showMessage(getActivity(), "Only " + String.valueOf(runLength) + " continuous slots are available");

                                                }
                                            }

                                        } else {
                                            activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (fromTime) + " to " + toTime + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " + mSelectedLocation.getLocation() + " clinic");
                                        }
                                    }
                                } else {
                                    // The count is more than the free slots in the whole group.
                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText("");

                                    AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.totalslot_exceed_error));
                                }
                            }
                        }
                        else {

                            // The start is not in the future. On a day that is not available, an
                            // edit gets the preloaded summary and a new booking gets the
                            // invalid-date alert. On an available day the time itself is rejected.
                            try {
                                CalendarDay calendarDay = new CalendarDay(date2);
                                if (!dates.contains(calendarDay)) {
                                    if (Editing) {

                                        activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (fromTime) + " to " + toTime + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " + mSelectedLocation.getLocation() + " clinic");
                                    } else {
                                        activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                        activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                        AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.appointment_timeslot_error_invalid_date));
                                    }
                                } else {
                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                    activityBookAppoinmentBinding.edtNumOfSlot.setText("");
                                    AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.appointment_timeslot_error));
                                }
                            } catch (Exception ee) {
                                AppLogger.e("EXPETION","Chek",ee.fillInStackTrace());
                            }




                        }
                        // Editing is cleared whenever this branch runs to its end, so later passes
                        // treat the screen as a new booking.
                        Editing=false;

                    } else if (activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim().length() > 0) {

                        // The start is allocated. An edit that is still preloading shows its
                        // summary; a new booking is told the slot is booked; an update goes on to
                        // the checks below.
                        if (Editing) {
                            activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (fromTime) + " to " + toTime + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " + mSelectedLocation.getLocation() + " clinic");
                            Editing = false;
                        } else if (AppointmentId.equals("")) {
                            activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                            AlertHelper.getInstance().showMessage(getActivity(), "This slot is already booked");
                        } else {
                            CalendarDay appointmentDay;
                            try {
                                Date date = new SimpleDateFormat("dd-MMM-yyyy").parse(AppointmentDate);
                                appointmentDay = new CalendarDay(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                appointmentDay = null;
                            }

                            // the booked slot of the appointment being edited may be reused
                            if (appointmentDay.equals(activityBookAppoinmentBinding.calendarView.getSelectedDate()) && !isSlotBooked) {
                                try {
                                    String startTime = "";
                                    String endTime = "";
                                    for (int k = 0; k < mSlotList.size() - 1; k++) {
                                        if (mSlotList.get(k).getFromTime().trim().equals(mSelectedTime.trim())) {
                                            startTime = mSlotList.get(k).getFromTime().trim();
                                            int j = Integer.parseInt(editable.toString());
                                            endTime = mSlotList.get(k + j).getFromTime().trim();
                                            AppLogger.debug("fromTimeTemp====>" + startTime, "toTimeTemp====> " + endTime);
                                            break;
                                        }
                                    }
                                    mSelectedSubSlotList = new ArrayList<>();

                                    int j = 0;
                                    for (SubSlotListWrapper subSlot : mSlotList) {

                                        if (subSlot.getFromTime().trim().equals(mSelectedTime.trim())) {
                                            mSelectedSubSlotList.add(subSlot);
                                            List<SubSlotListWrapper> subSlots = mSlotList;
                                            // Adds the NoOfSlotBooked - 1 slots that follow the match:
                                            // a match at 4 with NoOfSlotBooked 3 takes 4, 5 and 6.
                                            // Running past the end of the list clears the
                                            // summary and says the count is too high.
                                            for (int i = j + 1; i < NoOfSlotBooked + j; i++) {

                                                mSelectedSubSlotList.add(subSlots.get(i));
                                            }

                                            break;
                                        }
                                        j++;
                                    }

                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText(AppLogger.formatDate(activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate(), "EEEE, dd-MMM-yyyy") + "\n" + (startTime) + " to " + endTime + "\n for Dr. " + mSelectedDoctor.getFirstName() + " " + mSelectedDoctor.getLastName() + " at " + mSelectedLocation.getLocation() + " clinic");
                                    // Returning here keeps the "already booked" alert below from
                                    // showing.
                                    return;
                                } catch (IndexOutOfBoundsException e) {
                                    AppLogger.debug("Exception", e.getMessage());
                                    activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                                    AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.totalslot_exceed_error));
                                    return;
                                }
                            }
                            activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                            AlertHelper.getInstance().showMessage(getActivity(), "This slot is already booked");
                        }
                    } else {

                        // Empty count: only the summary is cleared.
                        activityBookAppoinmentBinding.tvAppointmentSummary.setText("");

                    }
                }

            }
        });

    }

    /**
     * Hides the keyboard before the activity goes away.
     */
    @Override
    public void onBackPressed() {
        ActivityHelper.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Opens the calendar panel by fading it in and moving it down by the header's height.
            // Closing fades it out and sets it GONE only when the animation ends.
            case R.id.tv_selectDay:
                if (!hideCalendar) {
                    activityBookAppoinmentBinding.calendarLayout.setVisibility(View.VISIBLE);
                    activityBookAppoinmentBinding.calendarLayout.setAlpha(0);
                    activityBookAppoinmentBinding.calendarLayout.animate().translationY(v.getHeight()).alpha(1).setListener(null);
                    hideCalendar = !hideCalendar;
                } else {
                    activityBookAppoinmentBinding.calendarLayout.animate().translationY(0).alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    activityBookAppoinmentBinding.calendarLayout.setVisibility(View.GONE);
                                }
                            });
                    hideCalendar = !hideCalendar;
                }
                break;

            case R.id.btnConfirm:
                ActivityHelper.hideKeyboard(this);
                // The count must be a number above 0, the run must be non-empty and the summary
                // must be present. The watcher clears the summary whenever it rejects a choice,
                // which blocks confirming.
                if (TextUtils.isEmpty(activityBookAppoinmentBinding.edtNumOfSlot.getText()) || Integer.valueOf(activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim()) <= 0 || mSelectedSubSlotList == null || mSelectedSubSlotList.size() == 0 || TextUtils.isEmpty(activityBookAppoinmentBinding.tvAppointmentSummary.getText())) {
                    AlertHelper.getInstance().showMessage(this, getString(R.string.Please_fill_all_the_details));
                } else {
                    // The start time is sent under two keys, the end is the last sub-slot's end,
                    // and the day goes as a Serializable Date. The ArrayList cast holds because
                    // every non-null value this class assigns to mSelectedSubSlotList is an
                    // ArrayList.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("doctor_assistant", mSelectedDoctor);
                    bundle.putString("clinic_location", mSelectedLocation.getLocation());
                    bundle.putString("time_slot_id", mSelectedSubSlotList.get(0).getTimeSlotId());
                    bundle.putString("apointmentselecttimeslot", mSelectedSubSlotList.get(0).getFromTime());
                    bundle.putString("appintmentstarttime", mSelectedSubSlotList.get(0).getFromTime());
                    bundle.putString("endTime", mSelectedSubSlotList.get(mSelectedSubSlotList.size() - 1).getToTime());
                    bundle.putInt("noOfSlots",Integer.valueOf(activityBookAppoinmentBinding.edtNumOfSlot.getText().toString().trim()));
                    bundle.putSerializable("appointmentdatetime", activityBookAppoinmentBinding.calendarView.getSelectedDate().getDate());
                    bundle.putParcelableArrayList("subslotlist", (ArrayList<? extends Parcelable>) mSelectedSubSlotList);
                    bundle.putString("LocationId",mSelectedLocation.getLocationId());
                    if(getIntent()!=null) {
                        bundle.putString("PatientID", patientID);
                        bundle.putString("emailID", patientEmail);
                        bundle.putString("mbNumber", patientMobile);
                        bundle.putString("PatientName", patientName);

                    }
                    // The edit fields travel as top-level extras, and everything else goes inside
                    // the "bundleDATA" bundle.
                    Intent intent = new Intent(this, ConfirmBookAppointmentActivity.class);
                    intent.putExtra("AppointmentId",AppointmentId);
                    intent.putExtra("PatientId",PatientId);
                    intent.putExtra("Email",Email);
                    intent.putExtra("Remark",Remark);
                    intent.putExtra("bundleDATA", bundle);
                    startActivityForResult(intent,REQUEST_CODE_APPOINTMENT_DATA);
                }
                break;

            // nextbtn and prevbtn forward to the calendar's own month arrows.
            case R.id.nextbtn:
                buttonFuture.performClick();
                break;

            case R.id.prevbtn:
                buttonPast.performClick();
                break;
            // DateFormatUtils returns the previous day as "dd-MM-yyyy" text, which is parsed back
            // into a Date. Within the same month the day is selected directly. Otherwise the
            // calendar changes month, and the ApiSimulator run started by onMonthChanged selects
            // nextPrevDate through nextPrevClicked.
            case R.id.prevDate:
                try {
                    CalendarDay calendarDay = activityBookAppoinmentBinding.calendarView.getSelectedDate();
                    String curr = DateFormatUtils.subtractDays(calendarDay.getDate(), 1);
                    AppLogger.debug("prevDate",curr);
                    Date date = DateFormatUtils.parse(curr, "dd-MM-yyyy");
                    nextPrevClicked = true;
                    nextPrevDate = CalendarDay.from(date);

                    activityBookAppoinmentBinding.calendarView.setCurrentDate(date);
                    activityBookAppoinmentBinding.calendarView.setSelectedDate(date);
                    if(calendarDay.getMonth()== CalendarDay.from(date).getMonth()){
                        onDateSelected(activityBookAppoinmentBinding.calendarView, nextPrevDate, true);
                    }

                } catch (Exception e) {

                    AppLogger.debug("prevDate Exception",e.getMessage());
                }
                break;
            // Same as the previous-day case, one day forward.
            case R.id.nextDate:
                try {
                    CalendarDay calendarDay = activityBookAppoinmentBinding.calendarView.getSelectedDate();
                    String curr = DateFormatUtils.addDays(calendarDay.getDate(), 1);
                    Date date = DateFormatUtils.parse(curr, "dd-MM-yyyy");
                    AppLogger.debug("nextDate",curr);
                    nextPrevClicked = true;
                    nextPrevDate = CalendarDay.from(date);

                    activityBookAppoinmentBinding.calendarView.setCurrentDate(date);
                    activityBookAppoinmentBinding.calendarView.setSelectedDate(date);
                    if(calendarDay.getMonth()== CalendarDay.from(date).getMonth()){
                        onDateSelected(activityBookAppoinmentBinding.calendarView, nextPrevDate, true);
                    }

                } catch (Exception e) {
                    AppLogger.debug("nextDate Exception",e.getMessage());

                }
                break;

        }


    }

    /**
     * Each addDecorator call stacks a new decorator rather than replacing one. Moving between two
     * available days paints the new day in the selection colour and repaints prevDate in its
     * booked or available colour. Choosing prevDate again repaints it in its own colour.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

        if (dates != null) {
            if (dates.contains(date)) {
                til.setError(null);
                redDot.setBackgroundResource(0);
                isSlotBooked = false;
                ArrayList<CalendarDay> selDate = new ArrayList<>();

                if(date.equals(prevDate)){
                    selDate.clear();
                    selDate.add(prevDate);
                    if (daysAlloted.contains(date)) {
                        widget.addDecorator(new EventDecorator(Color.parseColor("#ff2400"), selDate));
                    } else {
                        widget.addDecorator(new EventDecorator(Color.parseColor("#669EF2"), selDate));
                    }

                } else {
                    selDate.clear();
                    selDate.add(date);

                    if(dates.contains(date)&&dates.contains(prevDate)){
                        widget.addDecorator(new EventDecorator(activityBookAppoinmentBinding.calendarView.getSelectionColor(), selDate));
                        selDate.clear();
                        selDate.add(prevDate);
                        if (daysAlloted.contains(prevDate)) {
                            widget.addDecorator(new EventDecorator(Color.parseColor("#ff2400"), selDate));
                        } else {
                            widget.addDecorator(new EventDecorator(Color.parseColor("#669EF2"), selDate));
                        }

                    } else {
                        if (daysAlloted.contains(date)) {
                            widget.addDecorator(new EventDecorator(Color.parseColor("#ff2400"), selDate));
                        } else {
                            widget.addDecorator(new EventDecorator(Color.parseColor("#669EF2"), selDate));
                        }
                    }

                }
                // prepareTimePicker then requests the day's timings. Clearing the count runs the
                // watcher with empty text.
                prevDate = date;

                AppLogger.debug("OnDateSelected","Date contain"+date);
                prepareTimePicker(date);
                activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                activityBookAppoinmentBinding.edtNumOfSlot.getText().clear();
            } else {
                // An unavailable day alerts the user, repaints the previous day, clears prevDate,
                // and hides the hour, minute and slot rows.
                ArrayList<CalendarDay> caldayInside=null;
                if (prevDate != null){
                    caldayInside=new ArrayList<>();
                    caldayInside.add(prevDate);
                }
                AppLogger.debug("OnDateSelected","Date does not contain"+date);
                AlertHelper.getInstance().showMessage(this, getString(R.string.doctor_not_available));
                if (caldayInside != null) {
                    if (daysAlloted.contains(prevDate)) {
                        widget.addDecorator(new EventDecorator(Color.parseColor("#ff2400"), caldayInside));
                    } else {
                        widget.addDecorator(new EventDecorator(Color.parseColor("#669EF2"), caldayInside));
                    }
                }
                prevDate = null;
                activityBookAppoinmentBinding.tvAppointmentSummary.setText("");
                activityBookAppoinmentBinding.rvHour.setVisibility(View.GONE);
                activityBookAppoinmentBinding.rvMinute.setVisibility(View.GONE);
                activityBookAppoinmentBinding.slotLayout.setVisibility(View.GONE);
                activityBookAppoinmentBinding.noSlotLayout.setVisibility(View.VISIBLE);
            }

        }
        // For either outcome, the one-day decorator moves to this day, the header shows it, the
        // panel closes and the picked start is cleared.
        oneDayDecorator.setDate(date.getDate());
        widget.invalidateDecorators();
        activityBookAppoinmentBinding.tvSelectDay.setText((AppLogger.formatDate(date.getDate(), "EEE, dd-MMM-yyyy")));
        activityBookAppoinmentBinding.calendarLayout.animate().translationY(0).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        activityBookAppoinmentBinding.calendarLayout.setVisibility(View.GONE);
                    }
                });
        selectedFromTimePicker = "";

    }

    /**
     * Start passed to the minute adapter so it can preselect a minute. It holds AppointmentTime
     * while an edit preloads, and it is emptied for new bookings and by setMinuteList from its
     * second call on.
     */
    String selectedTime = "";

    /**
     * Cancelling the task makes AsyncTask skip its onPostExecute, so the task does not touch views
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (apisimulator != null) {
            apisimulator.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess() {

    }

    /**
     * Shows two disabled "No Location Found" entries in place of the clinic list and selects by
     * adapter count.
     */
    @Override
    public void onFailure() {
        mSelectClinicArrayList = new ArrayList<>();

        LocationListWrapper locationListWrapper1 = new LocationListWrapper();
        locationListWrapper1.setLocation("No Location Found");
        LocationListWrapper locationListWrapper = new LocationListWrapper();
        locationListWrapper.setLocation("No Location Found");
        mSelectClinicArrayList.add(locationListWrapper1);
        mSelectClinicArrayList.add(locationListWrapper);
        activityBookAppoinmentBinding.spinnerLocation.setEnabled(false);
        PatientSpinnerAdapter locationAdapter = new PatientSpinnerAdapter(mContext, mSelectClinicArrayList, true);

        activityBookAppoinmentBinding.spinnerLocation.setAdapter(locationAdapter);
        activityBookAppoinmentBinding.spinnerLocation.setSelection(locationAdapter.getCount());
    }

    /**
     * Number of setMinuteList calls; it is only ever incremented.
     */
    int count = 0;
    /**
     * Hour keys shown in the hour row with their selected flags, rebuilt for each loaded day.
     */
    ArrayList<Hour> hour = new ArrayList<>();
    private RecyclerHourAdapter hourAdapter;

    /**
     * Takes a start such as "9:15AM", stores it with its end from slotInMilli, reads the count
     * from the duration spinner, and builds the run the same way the spinner does. Writing the
     * count runs the TextWatcher. Running past the list's end reports how many slots were
     * gathered.
     */
    public void setHourMinuteData(String Hour) {
        AppLogger.debug("hour",Hour);
        try {
            selectedFromTimePicker = Hour.trim();
            long selectedStartTime = new SimpleDateFormat("h:mma").parse(selectedFromTimePicker).getTime() + slotInMilli;
            Date selectedEndTime = new Date(selectedStartTime);
            selectedendTimePicker = DateFormatUtils.format(selectedEndTime, "hh:mma");
            mSelectedTime = selectedFromTimePicker;
            NoOfSlotBooked = activityBookAppoinmentBinding.spinnerSlotDuration.getSelectedItemPosition() + 1;
            AppLogger.debug("NoOfSlotBooked",""+NoOfSlotBooked);
            AppLogger.debug("mSlotList size",""+mSlotList.size());
            mSelectedSubSlotList = new ArrayList<>();

            int j = 0;
            for (int i = 0; i < mSlotList.size(); i++) {
                String slotFromTime = mSlotList.get(i).getFromTime().trim();
                if (slotFromTime.equals(mSelectedTime.trim())) {

                    mSelectedSubSlotList.add(mSlotList.get(i));
                    AppLogger.debug("mSelectedSubSlotList","From Time added");
                    List<SubSlotListWrapper> slotsCopy = new ArrayList<>(mSlotList);
                    for (int k = j + 1; k < NoOfSlotBooked + j; k++) {

                        mSelectedSubSlotList.add(slotsCopy.get(k));
                        AppLogger.debug("mSelectedSubSlotList","To Time added");
                    }

                    break;
                }
                j ++;
            }

            if (mSelectedSubSlotList == null) {
                AlertHelper.getInstance().showMessage((Activity)mContext, getString(R.string.Please_fill_all_the_details));
            }


            activityBookAppoinmentBinding.edtNumOfSlot.setText(String.valueOf(NoOfSlotBooked));

        } catch (Exception e) {
            AppLogger.debug("setHourMinuteData",e.getMessage());
            if(e instanceof IndexOutOfBoundsException){ //if we tend to access invalid/non-existent items.
                AlertHelper.getInstance().showMessage(getActivity(), "Only " + String.valueOf(mSelectedSubSlotList.size()) + " continuous slots are available");
            }
        }
    }

    /**
     * Stores the new month, clears all decorators and starts a new ApiSimulator with
     * isMonthChanged true. That run selects a day only when a previous-day or next-day click is
     * pending. It reuses the last calendar result's ranges and booked dates, which are empty after
     * a doctor change.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        activityBookAppoinmentBinding.calendarView.invalidateDecorators();
        AppLogger.debug("date:::",date.getDate().toString());
        mFirstDay = date;
        if (mWeekDaysList != null) {
            activityBookAppoinmentBinding.calendarView.removeDecorators();
            AppLogger.debug("","<------------call from here---------->");
            apisimulator = new ApiSimulator(mSlotWiseDaysList, mWeekDaysList, mMaxDate, mAppointmentsDaysAllocated,true).executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Computes the available and already booked calendar days off the UI thread and decorates the calendar with them.
     */
    private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {

        List<Integer> mWeekDaysList = new ArrayList<>();

        /**
         * Key i holds the week-day integers of range i and a pair of its "dd-MMM-yyyy" from and to
         * dates.
         */
        HashMap<Integer, ArrayList<Object>> hMapMultiDate;
        String mMaxDate;
        String mStartMaxDate;
        boolean isMonthChanged;
        private ArrayList<CalendarDay> bookedDays;

        /**
         * The inner class has no mSlotWiseDaysList or mAppointmentsDaysAllocated fields of its
         * own, so these assignments set the activity's fields. A null slot list leaves the map
         * empty, and the task then finds no available days.
         */
        public ApiSimulator(List<LstSlotWiseDayList> mSlotWiseDays, List<Integer> mWeekDaysList, String mMaxDate, List<AppointmentDateList> mAppointmentDateList,boolean isMonChanged) {
            isMonthChanged = isMonChanged;
            this.mWeekDaysList = mWeekDaysList;
            this.mMaxDate = mMaxDate;
            this.hMapMultiDate = new HashMap<>();
            mSlotWiseDaysList = mSlotWiseDays;
            mAppointmentsDaysAllocated = mAppointmentDateList;
            if (mSlotWiseDaysList == null)
                return;
            AppLogger.debug("ApiSimulator","mSlotWiseDaysList.size() = " + mSlotWiseDaysList.size());
            for (int i = 0; i <mSlotWiseDaysList.size(); i++) {
                ArrayList<Object> dbRow = new ArrayList<>();

                ArrayList<String> arrayList = new ArrayList<>();

                arrayList.add(mSlotWiseDaysList.get(i).getFromDate());
                arrayList.add(mSlotWiseDaysList.get(i).getToDate());


                dbRow.add(mSlotWiseDaysList.get(i).getWeekDayList());
                dbRow.add(arrayList);
                this.hMapMultiDate.put(i, dbRow);
            }
            AppLogger.debug("ApiSimulator","hMapMultiDate.size() = " + hMapMultiDate.size());


        }


        @Override
        protected void onPreExecute() {
            // The loader shown here is hidden at the end of onPostExecute.
            LoaderManager.getInstance(mContext).show();

        }

        @Override
        protected List<CalendarDay> doInBackground(Void... voids) {

            // Each run builds its own list; onPostExecute puts it in place of the outer dates.
            ArrayList<CalendarDay> availableDays = new ArrayList<>();

            // For each range, both dates are converted to "yyyy-MM-dd". Each week-day integer is
            // used as a Calendar DAY_OF_WEEK value to get a day name, and getallWeekDays collects
            // every such day in the range from today on. Results cover the whole range, not just
            // the month on screen.
            for (int ii = 0; ii < hMapMultiDate.size(); ii++) {
                if (mFirstDay != null) {
                    List<Date> weekDays = new ArrayList<>();

                    try {
                        // If the conversion fails, the previous values of these fields are kept.
                        mMaxDate = AppLogger.convertDate(((ArrayList<String>) hMapMultiDate.get(ii).get(1)).get(1), "dd-MMM-yyyy", "yyyy-MM-dd");
                        mStartMaxDate = AppLogger.convertDate(((ArrayList<String>) hMapMultiDate.get(ii).get(1)).get(0), "dd-MMM-yyyy", "yyyy-MM-dd");
                    }catch (Exception ee){
                        AppLogger.e("exp","parse e1",ee.fillInStackTrace());
                    }
                    for (int hh : (List<Integer>) hMapMultiDate.get(ii).get(0)) {
                        int i = hh;
                        new CalendarDay().getCalendar().clear();
                        CalendarDay calDay = mFirstDay;

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.DAY_OF_WEEK, i);
                        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
                        String finalDay = weekdayFormat.format(cal.getTime());
                        String formattedDate = AppLogger.convertDate(calDay.getDate().toString(), "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd");
                        calDay.getCalendar().add(Calendar.DAY_OF_MONTH,calDay.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)-1);
                        weekDays.addAll(getallWeekDays(mStartMaxDate, mMaxDate, finalDay));
                        AppLogger.debug("ApiSimulator","dates1.toString() = " + weekDays.toString());

                        calDay.getCalendar().set(Calendar.DAY_OF_MONTH,calDay.getCalendar().getActualMinimum(Calendar.DAY_OF_MONTH) );
                        calDay.getCalendar().set(Calendar.MONTH,  mFirstDay.getMonth());

                    }
                    AppLogger.debug("ApiSimulator","dates1.size() = " + weekDays.size());

                    for (Date d : weekDays) {
                        CalendarDay availableDay = CalendarDay.from(d);
                        availableDays.add(availableDay);
                    }
                }
            }

            AppLogger.debug("ApiSimulator","mAppointmentsDaysAllocated.size() = " + mAppointmentsDaysAllocated.size());

            bookedDays = new ArrayList<>();
            // Booked dates are parsed as "dd-MMM-yyyy" in Locale.US; an entry that fails to parse
            // adds null.
            for (AppointmentDateList allocatedDay : mAppointmentsDaysAllocated) {
                CalendarDay bookedDay = null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    Date dates = sdf.parse(allocatedDay.getAppointmentDate());
                    bookedDay = CalendarDay.from(dates);
                }
                catch (ParseException e) {
                    AppLogger.e(getClass().getSimpleName(),"ERRPARSE",e.fillInStackTrace());
                }
                catch (Exception e) {
                    AppLogger.e(getClass().getSimpleName(),"ERRPARSE",e.fillInStackTrace());
                }
                bookedDays.add(bookedDay);
            }


            return availableDays;

        }

        @Override
        protected void onPostExecute(List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);
            // apisimulator is the field, so this checks the latest task started. AsyncTask skips
            // onPostExecute for a task that was itself cancelled. An older task's results are
            // dropped.
            if (apisimulator.isCancelled() || apisimulator != this) {
                return;
            }
            // A finishing activity gets no decorators or selection.
            if (getActivity().isFinishing()) {
                return;
            }
            // The task's results replace the activity's day lists. Booked days are decorated after
            // available days.
            dates = new ArrayList<>(calendarDays);
            daysAlloted = bookedDays;
            AppLogger.debug("ApiSimulator","calendarDays.size() = " + calendarDays.size());
            AppLogger.debug("ApiSimulator","daysAlloted.size() = " + daysAlloted.size());
            if (calendarDays.size() != 0)
                activityBookAppoinmentBinding.calendarView.addDecorator(new EventDecorator(Color.parseColor("#669EF2"), calendarDays));
            if (daysAlloted.size() != 0) {
                activityBookAppoinmentBinding.calendarView.addDecorator(new EventDecorator(Color.parseColor("#ff2400"), daysAlloted));
            }
            // Picks the day to select: the appointment's day when editing, otherwise selectedDate
            // on its first use (then cleared), otherwise the calendar's current selection, with
            // today as the starting default.
            CalendarDay calDay = CalendarDay.today();
            AppLogger.debug("dates===>",dates.size()+" | "+dates.toString());
            AppLogger.debug("calDay===>",calDay.toString());

            if (Editing) {

                try {

                    java.text.DateFormat df =  new SimpleDateFormat("dd-MMM-yyyy");
                    Date date1 = df.parse(AppointmentDate);

                    calDay = new CalendarDay(date1);

                    AppLogger.debug("calDay===>",calDay.toString());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {

                if (selectedDate != null) {

                    try {
                        String s = selectedDate;
                        AppLogger.debug("selectedate 1",s);
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        Date date2 = df.parse(s);
                        calDay = CalendarDay.from(date2);

                        activityBookAppoinmentBinding.calendarView.setSelectedDate(date2);
                        activityBookAppoinmentBinding.calendarView.setCurrentDate(date2);
                        selectedDate = null;

                    } catch (Exception e) {
                        AppLogger.debug("DateParseException 1",e.getMessage());


                    }
                } else {
                    try {
                        calDay = activityBookAppoinmentBinding.calendarView.getSelectedDate();
                        AppLogger.debug("selectDate==null calDAy:::::",calDay.getDate().toString());


                    } catch (Exception e) {
                        AppLogger.debug("DateParseException 2",e.getMessage());

                    }

                }
            }

            // A first load selects the chosen day when it is available, which starts
            // prepareTimePicker and the day's timing request. A month-change run selects only a
            // pending previous-day or next-day target. If the day is unavailable, a pending target
            // is still passed on, and onDateSelected then reports it as unavailable.
            if (dates.contains(calDay)) {
                AppLogger.debug("calDAy:::::",calDay.getDate().toString());

                if (isMonthChanged) {
                    isMonthChanged = false;

                    if (nextPrevClicked){
                        nextPrevClicked=false;
                        onDateSelected(activityBookAppoinmentBinding.calendarView, nextPrevDate, true);
                    }
                } else {
                    AppLogger.debug("INSIDE", "IF");
                    onDateSelected(activityBookAppoinmentBinding.calendarView, calDay, true);
                }
            } else if(nextPrevClicked) {
                nextPrevClicked=false;
                onDateSelected(activityBookAppoinmentBinding.calendarView, nextPrevDate, true);
                activityBookAppoinmentBinding.tvSelectDay.setText((DateFormatUtils.format(nextPrevDate.getDate(), "EEE, dd-MMM-yyyy")));

            }

            LoaderManager.getInstance(mContext).hide();
        }
    }

    /**
     * hourKey is an hour key built in setDoctorAppointments: "10AM" splits into "10" and "AM", "9AM"
     * into "9" and "AM". Keys must be 3 or 4 characters long. Each matching slot adds its minute
     * part with the suffix, such as "15AM".
     */
    public void setMinuteList(String hourKey, AppointmentTimingResult appointmentTimingResult)
    {
        selectedFromTimePicker = "";
        ArrayList<String> time = new ArrayList<>();
        String hr="";
        String aMpM ="";
        // A four-character key such as "10AM" splits into "10" and "AM"; otherwise a key such as
        // "9AM" splits into "9" and "AM".
        if (hourKey.trim().length()==4){
            hr = hourKey.trim().substring(0, 2);

            aMpM = hourKey.trim().substring(2, 4);
            AppLogger.debug("hr===>",hr);
            AppLogger.debug("aMpM===>",aMpM);

        }else {
            hr = hourKey.trim().substring(0, 1);

            aMpM = hourKey.trim().substring(1, 3);
            AppLogger.debug("hr--->",hr);
            AppLogger.debug("aMpM--->",aMpM);


        }
        String firstTime = "";
        String lastTime="";


        // Collects the minute-with-suffix part, such as "15AM", of each slot in that hour.
        // firstTime and lastTime end on the last matching slot, so that slot's length sets the
        // duration options.
        for (int i = 0; i < mSlotList.size(); i++) {
            String sImpt = mSlotList.get(i).getFromTime();
            String[] split = sImpt.split(":");
            AppLogger.debug("time--->",split[0]+":"+split[1]);
            if (split[0].trim().equals(hr.trim()) && split[1].substring(2, 4).trim().equals(aMpM.trim())) {
               AppLogger.debug("Inside",split[1]);
                firstTime=mSlotList.get(i).getFromTime();
                lastTime=mSlotList.get(i).getToTime();

                time.add(split[1]);
            }
        }
        // The length in minutes goes to setSlotListSpinner. With no matching slot, parsing ""
        // throws and the spinner is left as it was.
        try {
            Date slotStart = DateFormatUtils.parse(firstTime, "h:mma");
            Date slotEnd = DateFormatUtils.parse(lastTime, "h:mma");
            long millis = slotEnd.getTime() - slotStart.getTime();
            int hours = (int) millis / (1000 * 60 * 60);
            int minutes = (int) (millis / (1000 * 60)) % 60;
            setSlotListSpinner(minutes);
        } catch (Exception e) {


        }


        // From the second call on, selectedTime is emptied, so only the first minute list can be
        // preselected.
        count += 1;
        if (count >= 2) {
            selectedTime = "";
        }

        activityBookAppoinmentBinding.rvMinute.setVisibility(View.VISIBLE);

        // The minute adapter gets the minutes, the hour, the result and the start to preselect.
        minuteAdapter = new RecyclerMinuteAdapter(mContext, this, time, hr, appointmentTimingResult, selectedTime);
        activityBookAppoinmentBinding.rvMinute.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        activityBookAppoinmentBinding.rvMinute.setHorizontalScrollBarEnabled(true);
        activityBookAppoinmentBinding.rvMinute.setScrollbarFadingEnabled(true);
        activityBookAppoinmentBinding.rvMinute.setAdapter(minuteAdapter);
    }

    private RecyclerMinuteAdapter minuteAdapter;

    @Override
    public void showError(int resId) {

    }

    @Override
    public void showError(String msg) {

    }

    /**
     * Returns this activity, which the alerts and layout managers use as their Activity and
     * context.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_book_appoinment;
    }
}
