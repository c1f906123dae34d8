/*
 * Edits a user's health-profile details. onCreate prefills the form from intent extras, and
 * entering a six-digit pin code starts a lookup that shows the state and district names and stores
 * their codes in stateCode and districtCode. Saving validates the form and fetches the family
 * member list to reject a first name already used by another member. checkLoginAndUpdate then
 * either reuses a stored access token or shows an authentication dialog before updatePhrProfile
 * sends the PHR update. Only when that response reports success does submitAbhaProfileUpdate send
 * a second profile update, which clears a cached member-details preference and closes the screen.
 */
package apps.driefcase.com.activity;

import unnamed.ActivityHelper;
import unnamed.AppLogger;
import unnamed.DatePickerDialogHelper;
import unnamed.NetworkUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.UpdatePHRProfileRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.AppUtils;

import com.google.gson.Gson;

import unnamed.ApiClient;
import unnamed.CmApiFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AlertHelper;
import unnamed.LoaderManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateAbdmProfileActivity extends AppCompatActivity {
    Context context;
    TextView healthIdView, dateOfBirthView, stateView, districtView;
    EditText firstNameEdit, lastNameEdit, pinCodeEdit, addressEdit;
    Spinner genderSpinner;
    /**
     * First name received in the intent. A clash with another member's name is ignored while the
     * edited name still equals this value.
     */
    private String originalFirstName;
    /**
     * State code from the latest pin-code lookup. It is cleared at the start of each lookup, and
     * save refuses to continue while it or districtCode is empty.
     */
    private String stateCode = "";
    /**
     * District code from the latest pin-code lookup, kept under the same clearing and save rules
     * as stateCode.
     */
    private String districtCode = "";
    String[] genderOptions;
    /**
     * Filled by updatePhrProfile from the displayed date and then trimmed of a leading zero before
     * the request is built. A failed parse leaves the values from the previous call.
     */
    private String dayOfBirth, monthOfBirth, yearOfBirth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(UpdateAbdmProfileActivity.this);
        setContentView(R.layout.edit_abdm_profile);
        context = UpdateAbdmProfileActivity.this;
        DriefCaseApplication.setHostContext(this);

        ViewGroup parentLayout = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentLayout);

        healthIdView = findViewById(R.id.tvPhrAddress);
        firstNameEdit = findViewById(R.id.etFirstName);
        lastNameEdit = findViewById(R.id.etLastName);

        pinCodeEdit = findViewById(R.id.etPinCode);
        addressEdit = findViewById(R.id.etAddress);
        dateOfBirthView = findViewById(R.id.dateOfBirth);
        stateView = findViewById(R.id.state);
        districtView = findViewById(R.id.district);
        genderOptions = getResources().getStringArray(R.array.gender_array);
        genderSpinner = findViewById(R.id.genderSpinner);

        ImageButton backBtn = findViewById(R.id.backBtn);

        backBtn.setOnClickListener(this::onBackClicked);
        Button cancelButton = findViewById(R.id.btnCancel);
        Button saveButton = findViewById(R.id.btnSave);

        // The same view as genderSpinner. This reference is used in onCreate and in save
        // validation, while genderSpinner is read in updatePhrProfile.
        final Spinner spinnerGender = findViewById(R.id.genderSpinner);
        try {

            // Look up state and district as soon as a full pin code is entered
            pinCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every change whose trimmed text is exactly six characters,
                    // including the programmatic setText of the prefilled pin code below. Retyping
                    // a digit of a complete pin starts a new lookup. Shorter or longer text starts
                    // nothing and leaves the stored codes as they were.
                    if (s.toString().trim().length() == 6) {
                        fetchPinCodeDetails(s.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            cancelButton.setOnClickListener(this::onCancelClicked);
            saveButton.setOnClickListener(v -> onSaveClicked(spinnerGender, v));
            Intent in = getIntent();
            originalFirstName = in.getStringExtra("firstName");
            String lastName = in.getStringExtra("lastName");
            String abhaIdString = in.getStringExtra("healthId");
            String gender = in.getStringExtra("gender");
            String pinCode = in.getStringExtra("pincode");
            String yearOfBirthString = in.getStringExtra("birthYear");
            // A missing or blank month or day extra becomes "0". The date prefill below then
            // skips, because it needs every part above zero.
            String monthOfBirthString = (in.getStringExtra("birthMonth") != null && !in.getStringExtra("birthMonth").trim().equals("")) ? in.getStringExtra("birthMonth") : "0";
            String dayOfBirthString = (in.getStringExtra("birthDay") != null && !in.getStringExtra("birthDay").trim().equals("")) ? in.getStringExtra("birthDay") : "0";
            String address = in.getStringExtra("address");
            if (address != null)
                addressEdit.setText(address);

            healthIdView.setText(abhaIdString);
            firstNameEdit.setText(originalFirstName);
            lastNameEdit.setText(lastName);
            pinCodeEdit.setText(pinCode);

            // Maps the one-letter code from the intent to the display strings at indexes 1 to 4 of
            // gender_array. Index 0 is the entry that save validation treats as no selection. Any
            // other value is kept as given, and the loop below selects it only if it matches an
            // option text.
            if (gender.equalsIgnoreCase("M")) {
                gender = getResources().getStringArray(R.array.gender_array)[1
                        ];
            } else if (gender.equalsIgnoreCase("F")) {
                gender = getResources().getStringArray(R.array.gender_array)[2];
            } else if (gender.equalsIgnoreCase("O")) {
                gender = getResources().getStringArray(R.array.gender_array)[3];
            } else if (gender.equalsIgnoreCase("U")) {
                gender = getResources().getStringArray(R.array.gender_array)[4];
            } else {
                spinnerGender.setSelection(0);
            }
            // Both the closed spinner view and each dropdown row use the app's medium typeface
            // with dark gray text.
            ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderOptions) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return tv;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return tv;
                }
            };            // Specify the layout to use when the list of choices appears
            // Apply the adapter to the spinner
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerGender.setAdapter(genderAdapter);
            // Selects the first option that equals the mapped gender, ignoring case and
            // surrounding spaces. With no match the spinner keeps its default position.
            for (int i = 0; i < genderOptions.length; i++) {
                if (gender.trim().equalsIgnoreCase(genderOptions[i])) {
                    spinnerGender.setSelection(i);
                    break;
                }
            }
            try {
                // The date is shown only if day, month and year all parse as positive integers. A
                // non-numeric part throws, is caught here, and leaves the date field empty. For
                // example, day "5", month "3" and year "1990" pad to "05-03-1990" before DateUtils
                // reformats it from dd-MM-yyyy to dd-MMM-yyyy.
                if (Integer.parseInt(dayOfBirthString) > 0 && Integer.parseInt(monthOfBirthString) > 0 && Integer.parseInt(yearOfBirthString) > 0) {
                    String dayOfMonth = (Integer.parseInt(dayOfBirthString) < 10) ? "0" + Integer.parseInt(dayOfBirthString) : "" + Integer.parseInt((dayOfBirthString)),
                            month = (Integer.parseInt(monthOfBirthString) < 10) ? "0" + Integer.parseInt(monthOfBirthString) : "" + Integer.parseInt(monthOfBirthString);
                    String dateString = dayOfMonth + "-" + month + "-" + yearOfBirthString;
                    dateOfBirthView.setText(DateUtils.reformatDate(dateString, "dd-MM-yyyy", "dd-MMM-yyyy"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered after the outer try, so the date field still opens the picker when the
        // prefill throws.
        dateOfBirthView.setOnClickListener(this::showDatePicker);

    }

    /**
     * Checks run in a fixed order and only the first failure is alerted: empty first name, gender
     * still at index 0, empty pin, pin not six characters, missing state or district code, empty
     * date. When all pass, it requests the user's member list with an empty last-updated date. It
     * moves on to checkLoginAndUpdate only when the name check allows it. A non-successful
     * response or a call failure ends the flow without a message.
     */
    private void onSaveClicked(Spinner spinnerGender, View v) {


        if (firstNameEdit.getText().toString().trim().equals("")) {
            AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.Please_enter_First_Name));
        } else if (spinnerGender.getSelectedItem().toString().equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
            AlertHelper.getInstance().showAlert(UpdateAbdmProfileActivity.this, getString(R.string.Please_select_gender));
        } else if (pinCodeEdit.getText().toString().trim().equals("")) {
            AlertHelper.getInstance().showAlert(UpdateAbdmProfileActivity.this, getString(R.string.Please_enter_pin_code));
        } else if (pinCodeEdit.getText().toString().trim().length() != 6) {
            AlertHelper.getInstance().showAlert(UpdateAbdmProfileActivity.this, getString(R.string.Please_enter_valid_6_digit_pin_code));
        } else if (stateCode.equals("") || districtCode.equals("")) {
            AlertHelper.getInstance().showAlert(UpdateAbdmProfileActivity.this, getString(R.string.Please_enter_valid_6_digit_pin_code));
        } else if (dateOfBirthView.getText().toString().trim().equals("")) {
            AlertHelper.getInstance().showAlert(UpdateAbdmProfileActivity.this, getString(R.string.Please_select_Date_of_Birth));
        } else {
            try {
                GetMemberListRequest request = new GetMemberListRequest();
                request.setUserId(DriefCaseApplication.getAppUserId());
                request.setLastUpdatedDate("");
                AppLogger.debug(UpdateAbdmProfileActivity.class.getSimpleName(), "Get Members List Request: " + new Gson().toJson(request));
                TokenRefresher tokenRefresher = new TokenRefresher(context, new AuthTokenCallback() {
                    @Override
                    public void setAuthenticationToken(String token, int errorCode, String errorMessage) {

                        // Uses the token supplied by TokenRefresher together with the log stream
                        // name, and receives the raw response body as a string for Gson to parse.
                        ApiClient.getInstance("").getApiService("").getMemberList(token, AppUtils.buildLogStreamName(), request).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                                if (response.isSuccessful()) {
                                    AppLogger.debug(UpdateAbdmProfileActivity.class.getSimpleName(), "Get Members List Response: " + response.body());
                                    try {
                                        GetMemberListResponseModel getMemberListResponseModel = new Gson().fromJson(response.body(), GetMemberListResponseModel.class);
                                        // An error flag in the parsed body shows the server's
                                        // message and stops here, so no profile update is
                                        // attempted.
                                        if (getMemberListResponseModel.isError()) {
                                            AlertHelper.getInstance().showAlert((Activity) context, getMemberListResponseModel.getMessage());
                                        } else {
                                            // The new first name must not belong to another family member
                                            boolean canUpdate = true;
                                            // Another member blocks the update only if its
                                            // FirstName equals the trimmed edited name (ignoring
                                            // case) and that name differs from originalFirstName.
                                            // For example, with original "Anna", keeping "anna"
                                            // passes even though it is in the list. Changing it to
                                            // "Ben" while a member named "BEN" exists is rejected.
                                            // A null Result or an empty list always passes.
                                            if (getMemberListResponseModel.Result != null) {
                                                if (getMemberListResponseModel.Result.MemberList.size() > 0) {
                                                    for (int i = 0; i < getMemberListResponseModel.Result.MemberList.size(); i++) {
                                                        if (getMemberListResponseModel.Result.MemberList.get(i).FirstName.equalsIgnoreCase(firstNameEdit.getText().toString().trim())
                                                                && !originalFirstName.equalsIgnoreCase(firstNameEdit.getText().toString().trim())) {
                                                            canUpdate = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (canUpdate) {
                                                checkLoginAndUpdate();
                                            } else {
                                                AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.member_name_already_exists));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        AppLogger.error(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });

                    }
                });
                tokenRefresher.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    /**
     * Copies the picked year, month and day into the calendar the picker was opened with. It then
     * shows the date as dd-MMM-yyyy in the US locale, so 5 March 1990 appears as "05-Mar-1990".
     */
    private void onDateSet(Calendar calendar, DatePicker view) {

        calendar.set(Calendar.YEAR, view.getYear());
        calendar.set(Calendar.MONTH, view.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String formattedDate = sdf.format(calendar.getTime());
        dateOfBirthView.setText(formattedDate);
    }

    /**
     * A fresh calendar is built on every click, so the picker always opens 18 years before today
     * instead of at the date picked earlier.
     */
    private void showDatePicker(View v) {

        // The picker opens on the date 18 years before today
        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.YEAR, -18);

        Calendar currCal = Calendar.getInstance();
        // currCal is a separate copy of that time, and the picker callback writes the chosen date
        // into it.
        currCal.setTime(minCal.getTime());

        DatePickerDialogHelper mDatePicker = new DatePickerDialogHelper(this, datePicker -> onDateSet(currCal, datePicker), currCal.get(Calendar.YEAR), currCal.get(Calendar.MONTH), currCal.get(Calendar.DAY_OF_MONTH), true);

        mDatePicker.show();
    }

    /**
     * Sends the second, app-side profile update with the token from TokenRefresher. The loader
     * shown by submitAbhaProfileUpdate is dismissed on any response or failure. Only a successful
     * HTTP response blanks the cached preference and closes the screen.
     */
    private void updateProfile(UpdateProfileRequestModel requestModel, String token, int errorCode, String errorMessage) {
        CmApiFactory.getClient("").getApi("").updateUserProfile(token, AppUtils.buildLogStreamName(), requestModel).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().dismiss();
                if (response.isSuccessful()) {
                    // The preference key is the app user id joined with memberDetailsDtmKey, so
                    // only this user's cached member-details entry is blanked.
                    DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId() + AppConstants.memberDetailsDtmKey, "");

                    // The alert is raised and finish follows immediately in the same callback.
                    AlertHelper.getInstance().showAlert((Activity) context, getString(R.string.abha_profile_updated_successfully));
                    finish();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().dismiss();
            }
        });

    }

    /**
     * The refreshed token goes in as the request token and the earlier access token goes in as
     * updatePhrProfile's second argument, libraryKey.
     */
    private void retryUpdatePhrProfile(String accessToken, String newAccessToken, int errorCode, String errorMessage) {
        updatePhrProfile(newAccessToken, accessToken);
    }

    /**
     * Reads the login-status entry stored in the pending-request map under the tracking id. Its
     * access-token time, parsed as dd-MM-yyyy HH:mm, decides between the two paths below. If the
     * entry is absent, the resulting exception is caught and printed and no update starts.
     */
    public void checkLoginAndUpdate() {
        try {
            String userId = DriefCaseApplication.getTrackingId();
            // Reuse the stored access token while it is valid, otherwise authenticate again
            boolean isTokenValid = DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(userId)).getAccessTokenDtm(), "dd-MM-yyyy HH:mm"));
            if (isTokenValid) {
                String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(userId)).getAccessToken();
                // The refreshed token and the stored access token both feed retryUpdatePhrProfile,
                // which passes them on in that order.
                TokenRefresher tokenRefresher = new TokenRefresher(context, (newAccessToken, errorCode, errorMessage) -> retryUpdatePhrProfile(accessToken, newAccessToken, errorCode, errorMessage));
                tokenRefresher.execute();
            } else {

                // Otherwise the authentication dialog for the tracking id supplies a new access
                // token, which is paired with a refreshed token in the same order as the
                // stored-token path. onAccessResponse does nothing here.
                AuthenticationDialog authenticationDialog = new AuthenticationDialog(context, "", userId, new AuthenticationCallback() {
                    @Override
                    public void onAuthenticated(String accessToken) {
                        TokenRefresher tokenRefresher = new TokenRefresher(context, (newAccessToken, errorCode, errorMessage) -> retryWithToken(accessToken, newAccessToken, errorCode, errorMessage));
                        tokenRefresher.execute();
                    }

                    private void retryWithToken(String accessToken, String newAccessToken, int errorCode, String errorMessage) {
                        updatePhrProfile(newAccessToken, accessToken);
                    }

                    @Override
                    public void onAccessResponse(String checkPatientAccessResponseModel) {
                    }
                });
                authenticationDialog.show();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only after the PHR update reported success. It copies that request into
     * UpdateProfileRequestModel for the member id from the intent. The dob is built as
     * year-month-day from the already stripped parts, so 5 March 1990 is sent as "1990-3-5", not
     * zero-padded.
     */
    private void submitAbhaProfileUpdate(UpdatePHRProfileRequest request) {

        UpdateProfileRequestModel requestModel = new UpdateProfileRequestModel();
        requestModel.setUserId(getIntent().getStringExtra("memberId"));
        requestModel.setFirstName(request.getFirstName());
        requestModel.setLastName(request.getLastName());
        requestModel.setDob(request.getYearOfBirth() + "-" + request.getMonthOfBirth() + "-" + request.getDayOfBirth());
        requestModel.setPincode(request.getPinCode());
        requestModel.setGender(request.getGender());
        requestModel.setAddress(request.getAddressLine());
        // This loader is dismissed in updateProfile's response and failure callbacks.
        LoaderManager.getInstance().show();
        TokenRefresher tokenRefresher = new TokenRefresher(context, (token, errorCode, errorMessage) -> updateProfile(requestModel, token, errorCode, errorMessage));
        tokenRefresher.execute();

    }

    /**
     * Both codes are cleared before the request, so save stays blocked until this lookup's
     * response sets them. The state and district names on screen are not cleared, so earlier names
     * stay visible while the lookup runs and after it fails.
     */
    private void fetchPinCodeDetails(String pinCode) {
        stateCode = "";
        districtCode = "";
        LoaderManager.getInstance().show();
        GetPinCodeDetailsRequest requestModel = new GetPinCodeDetailsRequest();
        requestModel.setPinCode(pinCode);
        TokenRefresher tokenRefresher = new TokenRefresher(context, (token, errorCode, errorMessage) -> requestPinCodeDetails(requestModel, token, errorCode, errorMessage));
        tokenRefresher.execute();
    }

    /**
     * A body with a positive error code shows that message. Otherwise ResponseData is parsed as a
     * JSON array and only its first object is read. Each name and code is taken only if its key is
     * present. An empty array throws on getJSONObject(0) and is caught, leaving both codes empty.
     * Non-successful HTTP responses and failures only dismiss the loader.
     */
    private void requestPinCodeDetails(GetPinCodeDetailsRequest requestModel, String token, int errorCode, String errorMessage) {

        CmApiFactory.getClient("").getApi("").getPinCodeDetails(token, AppUtils.buildLogStreamName(), requestModel).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);

                        if (errorModel.getErrorCode() > 0) {
                            AlertHelper.getInstance().showAlert((Activity) context, errorModel.getErrorMessage());
                        } else {
                            try {
                                if (errorModel.getResponseData() != null) {
                                    JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    if (object.has("StateName")) {
                                        stateView.setText(object.getString("StateName"));
                                    }
                                    if (object.has("DistrictName")) {
                                        districtView.setText(object.getString("DistrictName"));
                                    }
                                    if (object.has("StateCode")) {
                                        stateCode = object.getString("StateCode");
                                    }
                                    if (object.has("DistrictCode")) {
                                        districtCode = object.getString("DistrictCode");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().dismiss();
            }
        });


    }

    /**
     * Without a network connection it only shows the network alert. Otherwise it rebuilds the PHR
     * request from the form and sends it with the given token and libraryKey. When the response
     * data carries success true, it chains into submitAbhaProfileUpdate with the same request.
     */
    public void updatePhrProfile(String token, String libraryKey) {
        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();
            try {
                // Turns the displayed date back into dd-MM-yyyy and splits it on '-'. For example,
                // "05-Mar-1990" becomes "05-03-1990", giving "05", "03" and "1990".
                String[] dArray = DateUtils.reformatDate(dateOfBirthView.getText().toString().trim(), "dd-MMM-yyyy", "dd-MM-yyyy").split("-");
                dayOfBirth = dArray[0];
                monthOfBirth = dArray[1];
                yearOfBirth = dArray[2];
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            UpdatePHRProfileRequest requestModel = new UpdatePHRProfileRequest();
            try {

                requestModel.setFirstName(firstNameEdit.getText().toString().trim());
                requestModel.setLastName(lastNameEdit.getText().toString().trim());

                // stateName holds the state code from the pin-code lookup, and that code is what
                // the request carries.
                String stateName = stateCode;
                requestModel.setStateCode(stateName);
                requestModel.setDistrictCode(districtCode);
                requestModel.setPinCode(pinCodeEdit.getText().toString().trim());
                requestModel.setAddressLine(addressEdit.getText().toString().trim());
                // Strips a leading zero, so "05" becomes "5". replace removes every '0', but only
                // values starting with '0' reach it, and "01" to "09" contain no other zero.
                if ((dayOfBirth.charAt(0) == '0')) {
                    dayOfBirth = dayOfBirth.replace("0", "");
                }

                requestModel.setDayOfBirth(dayOfBirth);
                if ((monthOfBirth.charAt(0) == '0')) {
                    monthOfBirth = monthOfBirth.replace("0", "");
                }
                requestModel.setMonthOfBirth(monthOfBirth);
                requestModel.setYearOfBirth(yearOfBirth);
                String gender = genderSpinner.getSelectedItem().toString();

                // The reverse of onCreate's mapping: display strings at indexes 1 to 4 become M,
                // F, O and U. Any other selection is sent as its display text.
                if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
                    gender = "M";
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
                    gender = "F";
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[3])) {
                    gender = "O";
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[4])) {
                    gender = "U";
                }
                requestModel.setGender(gender);
                LoaderManager.getInstance().show();
                AppLogger.debug(UpdateAbdmProfileActivity.class.getSimpleName(), "UpdatePHRProfile Reqs: " + new Gson().toJson(requestModel));
                // libraryKey fills the argument that the other calls in this class fill with the
                // log stream name.
                CmApiFactory.getClient("").getApi("").updatePhrProfile(token, libraryKey, requestModel).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LoaderManager.getInstance().dismiss();
                        AppLogger.debug(UpdateAbdmProfileActivity.class.getSimpleName(), "UpdatePHRProfile Res: " + response.body());

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                                if (errorModel.getErrorCode() > 0) {
                                    AlertHelper.getInstance().showAlert((Activity) context, errorModel.getErrorMessage());
                                } else {
                                    try {
                                        if (errorModel.getResponseData() != null) {
                                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                                            // Only a "success" key that is present and true
                                            // continues. A missing key counts as false, and then
                                            // neither a second update nor a message follows.
                                            Boolean status = false;
                                            if (jsonObject.has("success")) {
                                                status = jsonObject.getBoolean("success");
                                            }
                                            if (status) {
                                                submitAbhaProfileUpdate(requestModel);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LoaderManager.getInstance().dismiss();
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            AlertHelper.getInstance().showAlert((Activity) context, context.getResources().getString(R.string.alert_network_error));
        }
    }
}
