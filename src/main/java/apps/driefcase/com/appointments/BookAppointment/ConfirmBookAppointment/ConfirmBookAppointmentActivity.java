/*
 * Confirms and submits a doctor appointment booking. init reads intent extras and a bundle of slot
 * details, formats the date and time range for display and builds the list of sub-slot ids, while
 * onResume refreshes the auth token, fetches the user's family members and fills the patient
 * spinner. Pressing the book button turns the chosen time into a "yyyy-MM-dd HH:mm:ss" string,
 * checks that a patient is set, shows a confirmation dialog and, on confirm, disables the button
 * and hands everything to the presenter. The presenter's showError callbacks re-enable the button,
 * hide the loader and show an alert. AppointmentId is static, so its value is shared by all
 * instances of this screen until the next init overwrites it.
 */
package apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment;

import unnamed.ActivityHelper;
import unnamed.PatientSpinnerAdapter;
import unnamed.AppLogger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AuthTokenCallback;
import apps.driefcase.com.activity.TokenRefresher;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.PatientSearchResponseModel;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.SubSlotListWrapper;
import apps.driefcase.com.base.BaseActivity;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;
import apps.driefcase.com.utils.DateFormatUtils;

import unnamed.ApiClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import bindings.ConfirmBookAppointmentBinding;

import unnamed.AlertHelper;
import dialogs.ConfirmAppointmentDialog;
import unnamed.LoaderManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmBookAppointmentActivity extends BaseActivity
        implements View.OnClickListener, ConfirmBookAppointmentView {

    /**
     * Created anew on each book press; the onConfirm callback dismisses it through this field, so
     * the field must be assigned before show() is called.
     */
    private ConfirmAppointmentDialog confirmBookAppointmentDialog = null;
    private TextView title;
    private Context mContext;
    /**
     * Falls back to a random UUID when the intent has no "PatientId"; init copies it into
     * mPatientId, which the bundle's "PatientID" may then replace.
     */
    private String PatientId = "";
    private String Email;
    private DoctorListWrapper mDoctor;
    private int mNoOfSlots;
    private String mTimeSlotId;
    private List<SubSlotListWrapper> mSubSlotList;
    private String mAppointmentDateTime;
    private String mPatientId;
    /**
     * Taken from the bundle's "emailID"; if still null when booking, it is set to the app's mobile
     * number before the confirmation text is built.
     */
    private String mCreatedPatientEmailOrMobile;
    /**
     * Both are read from the doctor in setAppointmentDetails; the booking call reads the assistant
     * id from mDoctor directly instead of this field.
     */
    private String mDoctorAssistantId,mMasterDoctorId;
    private String locationId;
    private PatientSearchResponseModel mPatientObj;
    private Toolbar toolbar;
    /**
     * Static, so the log in init first prints the value left by the previous instance; any value
     * other than the default GUID switches the button label to Update_Appointment.
     */
    private static String AppointmentId = "";
    /**
     * Class-level value exposed through getDoctorFormListId; nothing in this class changes it.
     */
    private static String DoctorFormListId="00000000-0000-0000-0000-000000000000";
    private String mSelectedAppointmentTime;

    public static String getDoctorFormListId() {
        return DoctorFormListId;
    }

    private ConfirmBookAppointmentPresenter mPresenter;
    private ConfirmBookAppointmentBinding mBinding;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_confirm_book_appointment;
    }

    @Override
    public void init(ViewDataBinding binding) {
        // Must be assigned before setAppointmentDetails runs, because that method writes the
        // doctor, clinic and time into these bound views.
        mBinding = (ConfirmBookAppointmentBinding) binding;
        mContext = this;
        // The presenter receives this activity as its view, so its error callbacks land in the
        // showError overloads below.
        mPresenter = new ConfirmBookAppointmentImpl(this, getActivity());
        DriefCaseApplication.setCurrentActivity(this);
        setUpActionBar();
        mBinding.iconPencil.setTypeface(DriefCaseApplication.getIconTypeface());
        mBinding.iconPencil.setOnClickListener(this);
        mBinding.btnBookAppointment.setOnClickListener(this);

        if (getIntent() != null) {
            AppLogger.log("AppointmentId=====>",AppointmentId);
            // A missing extra, or one of five characters or fewer, is replaced by the default
            // GUID, which keeps the "Book" label.
            AppointmentId = getIntent().hasExtra("AppointmentId") && getIntent().getStringExtra("AppointmentId").length()>5 ?
                    getIntent().getStringExtra("AppointmentId") : "00000000-0000-0000-0000-000000000000";
            // A random UUID is used when no patient id is passed in.
            PatientId = getIntent().getStringExtra("PatientId") != null ? getIntent().getStringExtra("PatientId") : UUID.randomUUID().toString();
            Email = getIntent().getStringExtra("Email");
            mPatientId = PatientId;
            // Runs after mPatientId is set so that a "PatientID" in the bundle can override the
            // intent value.
            setAppointmentDetails(getIntent().getBundleExtra("bundleDATA"));

        }

        AppLogger.log("AppointmentId===@@==>",AppointmentId);
        if (!AppointmentId.equals("00000000-0000-0000-0000-000000000000")) {
            mBinding.tvButtonLabel.setText(getString(R.string.Update_Appointment));
        }

        // The switch swaps the patient spinner for the remark field; each time it is turned on,
        // the remark is refilled from a non-blank "Remark" extra.
        mBinding.switchRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBinding.layoutPatientSelect.setVisibility(View.GONE);
                    mBinding.layoutRemark.setVisibility(View.VISIBLE);

                    if (getIntent().getStringExtra("Remark") != null && !getIntent().getStringExtra("Remark").trim().isEmpty()) {
                        mBinding.etRemark.setText(getIntent().getStringExtra("Remark").trim());
                    }

                } else {
                    mBinding.layoutPatientSelect.setVisibility(View.VISIBLE);
                    mBinding.layoutRemark.setVisibility(View.GONE);

                }
            }
        });

        mBinding.spinnerPatient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes straight into mArrayListFamily, so the spinner adapter must be
                // built from this same list, in the same order.
                selectedUserDetailId = mArrayListFamily.get(position).getDetailId();
                selectedPatientFullName  = mArrayListFamily.get(position).getFullName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setAppointmentDetails(Bundle bundle) {
        // The doctor parcel supplies the display name and both ids used later for booking.
        mDoctor = bundle.getParcelable("doctor_assistant");
        mDoctorAssistantId = mDoctor.getDoctorAssistantId();
        mMasterDoctorId = mDoctor.getMasterDoctorId();

        if (mDoctor != null) {
            mBinding.tvDoctorName.setText(mDoctor.getFullName());
        }

        mTimeSlotId = bundle.getString("time_slot_id");
        // Sent to the presenter as a string when booking.
        mNoOfSlots = bundle.getInt("noOfSlots");
        // Each sub-slot becomes one SlotId in slotList at the end of this method.
        mSubSlotList = bundle.getParcelableArrayList("subslotlist");
        mBinding.tvClinicName.setText(bundle.getString("clinic_location"));
        // The "EEEE, dd-MMM-yyyy" pattern puts a comma after the weekday, which the book handler
        // relies on when it splits the string.
        String appointmentDate = AppLogger.formatDate((Date) bundle.getSerializable("appointmentdatetime"), "EEEE, dd-MMM-yyyy");
        String startTime = bundle.getString("appintmentstarttime");
        String endTime = bundle.getString("endTime");
        String selectTime = bundle.getString("apointmentselecttimeslot");
        // Inserts a space before the last two characters, so "10:30AM" becomes "10:30 AM"; each
        // time string needs at least two characters.
        int startBlank = startTime.length() - 2;
        String formatedStartTime = startTime.substring(0,startBlank)+" "+startTime.substring(startTime.length()-2,startTime.length());
        String formatedEndTime = endTime.substring(0, endTime.length() - 2)+" "+endTime.substring(endTime.length()-2,endTime.length());
        String formattedSelectTime = selectTime.substring(0,selectTime.length()-2)+" "+selectTime.substring(selectTime.length()-2,selectTime.length());

        // Display text is "<weekday>, <date>, <start> to <end>", e.g. "..., 10:30 AM to 11:00 AM".
        mAppointmentDateTime = appointmentDate + ", " + formatedStartTime.trim() +" to "+formatedEndTime.trim();
        // Holds exactly three comma-separated parts (weekday, date, selected time); onClick reads
        // parts 1 and 2 to rebuild the booking time.
        mSelectedAppointmentTime = appointmentDate + ", " + formattedSelectTime;

        mBinding.tvAppointmentDateTime.setText(mAppointmentDateTime);
        // Passed through unchanged to the presenter as the clinic location.
        locationId=bundle.getString("LocationId");
        if (bundle.getString("PatientID") != null) {
            mPatientId = bundle.getString("PatientID");
        }

        if (bundle.getString("emailID") != null) {
            mCreatedPatientEmailOrMobile = bundle.getString("emailID");
        }

        // One SlotId per sub-slot, in the same order; an empty sub-slot list gives an empty
        // slotList.
        slotList = new ArrayList<BookAppointmentRequestModel.SlotId>();
        for (int i = 0; i < mSubSlotList.size(); i++) {
            BookAppointmentRequestModel.SlotId slotId = new BookAppointmentRequestModel.SlotId();
            slotId.setSlotId(mSubSlotList.get(i).getSubSlotId());
            slotList.add(slotId);
        }
    }

    /**
     * The left icon acts as back, the right bordered text is hidden, and the title is set to the
     * appointments menu text.
     */
    private void setUpActionBar() {
        toolbar = findViewById(R.id.actionbar);
        TextView icon = toolbar.findViewById(R.id.actionbar_leftMost);
        TextView icon2 = toolbar.findViewById(R.id.actionbar_Right_text_with_border);
        title = toolbar.findViewById(R.id.tv_actionbar_tiitle);
        title.setText(getString(R.string.menu_appointments));
        icon.setTypeface(DriefCaseApplication.getIconTypeface());
        icon.setVisibility(View.VISIBLE);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        icon2.setVisibility(View.GONE);
        ActivityHelper.setupToolbar(toolbar, this);
    }

    /**
     * Hides the soft keyboard first so it does not stay open over the previous screen.
     */
    @Override
    public void onBackPressed() {
        ActivityHelper.hideKeyboard(this);
        super.onBackPressed();
    }

    /**
     * Set by the spinner listener and the book handler; newAppointmentTime is read later inside
     * the dialog's onConfirm.
     */
    String selectedUserDetailId, newAppointmentTime = "", selectedPatientFullName;
    public ArrayList<BookAppointmentRequestModel.SlotId> slotList;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The pencil icon returns to the previous screen so the slot choice can be changed.
            case R.id.iconPencil:
                onBackPressed();
                break;
            case R.id.btnBookAppointment:

                    AppLogger.log("mAppointmentDateTime",mAppointmentDateTime);
                    AppLogger.log("mSelectedAppointmentTime",mSelectedAppointmentTime);

                    // For "<weekday>, <date>, 9:15 PM", index 1 is the date and index 2 is "9:15
                    // PM".
                    String[] appointmentString = mSelectedAppointmentTime.split(",");
                    String appointmentDate = appointmentString[1].trim();
                    String appointmentTime = appointmentString[2].trim();

                    // pick the 12-hour pattern by the number of hour digits
                    String[] appointmentSplit = appointmentTime.split(":");
                    // Hour "9" has one digit and selects "h:mm aa", while "10" selects "hh:mm aa";
                    // either way "9:15 PM" becomes "21:15:00".
                    int appointmentLength = appointmentSplit[0].length();

                    try {
                        String formatedAppointmentTime = "";
                        if (appointmentLength==2){
                             formatedAppointmentTime = DateFormatUtils.convertDate(appointmentTime.trim(),
                                    "hh:mm aa", "HH:mm:ss");
                        } else {
                             formatedAppointmentTime = DateFormatUtils.convertDate(appointmentTime.trim(),
                                    "h:mm aa", "HH:mm:ss");
                        }

                         // The date goes from "dd-MMM-yyyy" to "yyyy-MM-dd" and is joined to the
                         // 24-hour time by one space.
                         newAppointmentTime = DateFormatUtils.convertDate(appointmentDate.trim(),
                                "dd-MMM-yyyy", "yyyy-MM-dd")+" "+formatedAppointmentTime;
                         AppLogger.log("newAppointmentTime",newAppointmentTime);

                    } catch (Exception e) {
                        // Any parse failure shows a generic alert and stops before the patient
                        // check and the dialog.
                        AppLogger.log("Exception",e.getMessage());
                        AlertHelper.getInstance().showAlert(this, getString(R.string.something_went_wrong));
                        return;
                    }

                    // Checked only after the time is parsed; the spinner listener is the only
                    // place this is set.
                    if (selectedUserDetailId == null) {
                        AlertHelper.getInstance().showAlert(this, "Please select a patient");
                        return;
                    }

                    // Needed before the trim in the message below, which would otherwise run on
                    // null.
                    if (mCreatedPatientEmailOrMobile == null)
                        mCreatedPatientEmailOrMobile = DriefCaseApplication.getMobileNumber();

                    // The confirmation text names the patient, contact, time range, doctor and
                    // clinic taken from the current screen state.
                    String appointmentMsg = selectedPatientFullName + " ("
                            + mCreatedPatientEmailOrMobile.trim() + ") on \n"+ mAppointmentDateTime + "\n for " + mDoctor.getFullName()
                            + " at " + mBinding.tvClinicName.getText().toString() + " Clinic?";

                    confirmBookAppointmentDialog = new ConfirmAppointmentDialog(mContext,
                            new OnConfirmAppointmentListener() {
                                @Override
                                public void onConfirm() {

                                    // Disabled so repeated taps cannot submit twice; only the
                                    // showError overloads re-enable it.
                                    mBinding.btnBookAppointment.setEnabled(false);
                                    // Sends the assistant id, selected member detail id, location,
                                    // mobile number, auth token, "yyyy-MM-dd HH:mm:ss" time, slot
                                    // count as text and the slot id list.
                                    mPresenter.bookAppointment(mDoctor.getDoctorAssistantId(), selectedUserDetailId,
                                            locationId, DriefCaseApplication.getMobileNumber(),
                                            DriefCaseApplication.getAuthToken(),
                                            newAppointmentTime, String.valueOf(mNoOfSlots), slotList);
                                    confirmBookAppointmentDialog.dismiss();
                                }
                            }, appointmentMsg);
                    confirmBookAppointmentDialog.show();

                    break;
        }
    }

    /**
     * Replaced as a whole on each successful member fetch; spinner positions index into whichever
     * list was given to the current adapter.
     */
    ArrayList<PatientWrapper> mArrayListFamily = new ArrayList<PatientWrapper>();

    @Override
    protected void onResume() {
        // Runs on every resume, so the member list is fetched again and the spinner rebuilt each
        // time the screen returns.
        super.onResume();

        mBinding.tvHeaderIcon.setTypeface(DriefCaseApplication.getIconTypeface());

        try {
            final GetMemberListRequest request = new GetMemberListRequest();
            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setLastUpdatedDate("");
            AppLogger.log("ConfirmBookAppointmentActivity", "Get Members List Request: " + new Gson().toJson(request));
            // The member request is only sent from inside the callback, once the refresher
            // supplies a token.
            TokenRefresher accessTokenRefresher = new TokenRefresher(mContext, new AuthTokenCallback() {
                @Override
                public void setAuthenticationToken(String token, int responseCode, String responseMessage) {
                    final Call<String> call = ApiClient.builder("")
                            .endpoint("")
                            .getMemberList(token, AppLogger.getLogStreamName(), request);

                    // Retrofit delivers these callbacks asynchronously on the Android main thread,
                    // so the views can be touched directly.
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(final Call<String> call, final Response<String> response) {
                            // Responses that are not successful are dropped without any alert.
                            if (response.isSuccessful()) {
                                AppLogger.log("ConfirmBookAppointmentActivity", "Get Members List Response: " + response.body());
                                try {
                                    GetMemberListResponseModel getMemberListResponseModel = new GetMemberListResponseModel();
                                    getMemberListResponseModel = new Gson().fromJson(response.body(), GetMemberListResponseModel.class);
                                    // A server-side error flag shows the server's own message and
                                    // leaves the spinner unchanged.
                                    if (getMemberListResponseModel.isError()) {
                                        AlertHelper.getInstance().showAlert(ConfirmBookAppointmentActivity.this,
                                                getMemberListResponseModel.getMessage());
                                    } else {
                                        if (getMemberListResponseModel.Result != null) {
                                            mArrayListFamily = new ArrayList<PatientWrapper>();
                                            if (getMemberListResponseModel.Result.MemberList.size() > 0) {
                                                AppLogger.log("Family", getMemberListResponseModel.Result.MemberList.toString());

                                                for (int i = 0; i < getMemberListResponseModel.Result.MemberList.size(); i++) {
                                                    Model_MediaItem viewFamilyList = new Model_MediaItem();
                                                    viewFamilyList.setTitle(getMemberListResponseModel.Result.MemberList.get(i).FirstName
                                                            + " "+getMemberListResponseModel.Result.MemberList.get(i).LastName);
                                                    viewFamilyList.setInitialText(getMemberListResponseModel.Result.MemberList.get(i).FirstName.charAt(0)+"");
                                                    viewFamilyList.setDetailId(getMemberListResponseModel.Result.MemberList.get(i).DetailId);
                                                    viewFamilyList.setBirthdate(getMemberListResponseModel.Result.MemberList.get(i).BirthDate);
                                                    viewFamilyList.setVaccineAvailable(getMemberListResponseModel.Result.MemberList.get(i).IsVaccineAvailable);

                                                    // Deleted members are left out of the spinner list.
                                                    if (!getMemberListResponseModel.Result.MemberList.get(i).IsDeleted) {
                                                        PatientWrapper patientFamily = new PatientWrapper();
                                                        patientFamily.setDetailId(getMemberListResponseModel.Result.MemberList.get(i).DetailId);
                                                        patientFamily.setFullName(getMemberListResponseModel.Result.MemberList.get(i).FirstName
                                                                + " "+getMemberListResponseModel.Result.MemberList.get(i).LastName);

                                                        // adds the family member
                                                        mArrayListFamily.add(patientFamily);
                                                        AppLogger.log("Family", patientFamily.getFullName());
                                                    }
                                                }
                                            }

                                            // The "Select Patient" entry is appended after the
                                            // members, so with any members present index 0 is the
                                            // first member rather than this entry.
                                            PatientWrapper patientFamily = new PatientWrapper();

                                            patientFamily.setFullName("Select Patient");
                                            mArrayListFamily.add(patientFamily);// default select patient text added

                                            PatientSpinnerAdapter familyListAdapter = new PatientSpinnerAdapter(mContext, mArrayListFamily, true);

                                            mBinding.spinnerPatient.setAdapter(familyListAdapter);
                                            // Selecting position 0 fires the item listener, which
                                            // fills selectedUserDetailId from the first entry.
                                            mBinding.spinnerPatient.setSelection(0); // set default first index position
                                        } else {
                                            AlertHelper.getInstance().showAlert(ConfirmBookAppointmentActivity.this,
                                                    getString(R.string.something_went_wrong));
                                        }
                                    }
                                } catch (final Exception e) {
                                    // JSON or data errors are only logged, leaving the previous
                                    // spinner contents in place.
                                    AppLogger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Call<String> call, final Throwable t) {
                            // A network failure shows the generic alert; the spinner keeps
                            // whatever it had before.
                            AlertHelper.getInstance().showAlert(ConfirmBookAppointmentActivity.this,
                                    getString(R.string.something_went_wrong));
                        }
                    });

                }
            });
            accessTokenRefresher.refresh();
        } catch(Exception e){
            // Errors while building the request or starting the refresh are printed and otherwise
            // ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart () {
        super.onStart();
    }

    @Override
    public void onSuccess () {

    }

    @Override
    public void showError ( final int errorCode){
        // The code is used as a string resource id for the alert text.
        mBinding.btnBookAppointment.setEnabled(true);
        LoaderManager.getInstance(this).hide();
        AlertHelper.getInstance().showAlert(this, getString(errorCode));
    }

    @Override
    public void onAppointmentBooked (final String mTokenId, final String appointmentId){

    }

    @Override
    public void onFailure () {

    }

    @Override
    public void showError (final String message){
        // Same recovery as the resource-id overload, but shows the given message as is.
        mBinding.btnBookAppointment.setEnabled(true);
        LoaderManager.getInstance(this).hide();
        AlertHelper.getInstance().showAlert(this, message);
    }

    public void setPatientDetails (PatientSearchResponseModel.MemberList patientObj,boolean isFamilyAadded, boolean isRquest){

    }

    @Override
    public void showPatientInfo (final PatientSearchResponseModel patientObj){

    }

    @Override
    public void showPatientNotFoundDialog () {

    }


    @Override
    public Activity getActivity () {
        return this;
    }
}
