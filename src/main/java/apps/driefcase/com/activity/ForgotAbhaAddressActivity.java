/*
 * Runs a two-step recovery of a user's ABHA address from a mobile number. requestOtp checks the
 * number and refreshes a token. requestMobileOtp then posts the number, and on an error code of 0
 * it swaps the mobile layout for the details layout and keeps the parsed ErrorModel in
 * initResponse. submitDetails checks the OTP, name, gender and date of birth, then builds a
 * request whose transaction id comes from initResponse. retrieveHealthIdByMobile posts that
 * request with the stored authToken and, on success, shows a dialog whose OK button closes the
 * screen. submitDetails relies on an earlier successful OTP request, because authToken and
 * initResponse are set only along that path.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorResponse;
import apps.driefcase.com.model.UserForgotAbhaAddressRequest;
import apps.driefcase.com.model.UserForgotAbhaAddressResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UserForgotHealthIdRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.NetworkUtils;
import unnamed.ToastHelper;
import unnamed.DatePickerDialogHelper;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.CmApiFactory;

public class ForgotAbhaAddressActivity extends AppBaseAppCompatActivity {
    /**
     * Holds this activity and is cast back to Activity for every toast shown by the callbacks.
     */
    private Context context;
    private LinearLayout mobileNumberLayout;
    private LinearLayout enterDetailLayout;
    private EditText mobileNumberInput;
    private EditText otpInput;
    private EditText firstNameInput;
    private EditText middleNameInput;
    private EditText lastNameInput;
    private EditText dobInput;
    private Spinner genderSpinner;
    /**
     * Set in onMobileVerified and sent again by retrieveHealthIdByMobile, so the second request
     * reuses the token from the OTP step.
     */
    String authToken;
    /**
     * Starts empty and is updated only by the spinner listener; submitDetails maps it to a
     * one-letter code.
     */
    String selectedGender = "";
    /**
     * The spinner listener indexes this array by adapter position, so its order must match the
     * adapter built from it in initViews.
     */
    String[] genderOptions = {"Male", "Female", "Transgender"};
    /**
     * The parsed OTP response; submitDetails reads its response data as the transaction id.
     */
    private ErrorModel initResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated.
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_forgot_abha_adress);
        DriefCaseApplication.setHostContext(this);
        // Fonts are applied after setContentView because the view tree under R.id.parent has to
        // exist first.
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        context = this;

        initViews();
    }

    public void initViews() {
        ImageButton btnBack = findViewById(R.id.backBtn);
        Button btnGetOtp = findViewById(R.id.btnGetOtp);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        mobileNumberInput = findViewById(R.id.etMobileNumber);
        mobileNumberLayout = findViewById(R.id.layoutMobileNumber);
        enterDetailLayout = findViewById(R.id.layoutEnterDetail);
        otpInput = findViewById(R.id.edtOtp);
        firstNameInput = findViewById(R.id.edtFirstName);
        middleNameInput = findViewById(R.id.edtMiddleName);
        lastNameInput = findViewById(R.id.edtLastName);
        dobInput = findViewById(R.id.edtDob);
        genderSpinner = findViewById(R.id.spinnerGender);

        // The screen starts on the mobile-number step with the details form hidden.
        mobileNumberLayout.setVisibility(View.VISIBLE);
        enterDetailLayout.setVisibility(View.GONE);

        // The adapter subclass gives both the closed spinner view and each dropdown row the app's
        // medium typeface. The cast to TextView depends on the platform item layouts used here
        // being single TextViews.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genderOptions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                Typeface dgTypeface = DriefCaseApplication.getMediumTypeface();
                tv.setTypeface(dgTypeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                Typeface dgTypeface = DriefCaseApplication.getMediumTypeface();
                tv.setTypeface(dgTypeface);
                return view;
            }
        };
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dobInput.setOnClickListener(view -> {
            showDatePicker(view);
        });

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into genderOptions, so position 1 gives "Female".
                selectedGender = genderOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSubmit.setOnClickListener(view -> {
            onSubmitClicked(view);
        });


        btnGetOtp.setOnClickListener(view -> {
            onGetOtpClicked(view);
        });
    }

    private void onGetOtpClicked(View view) {
        requestOtp();
    }

    private void onSubmitClicked(View view) {
        submitDetails();
    }

    public void requestOtp() {
        // Checks run in order, so an empty field gets the "enter mobile number" message. After
        // trimming, any length of 10 or more passes; "98765" fails on length.
        if (mobileNumberInput.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getResources().getString(R.string.Please_enter_mobile_number));
            return;
        }

        if (mobileNumberInput.getText().toString().trim().length() < 10) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_mobile_number));
            return;
        }

        // The loader is shown before the token refresh; requestMobileOtp shows it again just
        // before the network call.
        LoaderManager.getInstance().showLoader();
        // Whatever the refresh reports, the callback hands the token, error code and message to
        // onMobileVerified.
        new AuthTokenManager(context, (authToken, errorCode, errorMessage) -> {
            onMobileVerified(authToken, errorCode, errorMessage);
        }).refreshToken();

    }

    /**
     * Ignores errorCode and errorMessage. It stores whatever token arrived for the later submit
     * call and then requests the OTP.
     */
    private void onMobileVerified(String authToken, int errorCode, String errorMessage) {
        this.authToken = authToken;
        requestMobileOtp(authToken, mobileNumberInput.getText().toString().trim());
    }


    private void requestMobileOtp(String authToken, String sMobile) {
        // Each request resets to the mobile step, so asking again hides the details form until the
        // new response succeeds.
        mobileNumberLayout.setVisibility(View.VISIBLE);
        enterDetailLayout.setVisibility(View.GONE);
        // When offline, the method returns without a request or a message.
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().showLoader();
            UserForgotHealthIdRequest requestModel = new UserForgotHealthIdRequest();
            requestModel.setMobile(sMobile);

            String ApiUrl = "https://cm.health-records.example/ForgotHealthIDGenerateMobileOTP";

            AppUtils.logMessage("ABDMUserAuthApiImpl", "userAuthInit Req: apiUrl: " + ApiUrl);
            AppUtils.logMessage("ABDMUserAuthApiImpl", "userAuthInit Req: " + new Gson().toJson(requestModel));
            CmApiFactory.getClient("")
                    .getService("").forgotHealthId(ApiUrl, authToken, requestModel)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            DateUtils.formatNow("HH:mm:ss");
                            LoaderManager.getInstance().hideLoader();

                            AppUtils.logMessage("ABDMUserAuthApiImpl", "userAuthInit Reps: response.body(): " + response.body());
                            AppUtils.logMessage("ABDMUserAuthApiImpl", "userAuthInit Reps: response.code(): " + response.code());

                            // A 503 gets a fixed message. Any other failure parses the error body
                            // as ErrorResponse and shows its message when present. Parse errors
                            // are only logged, and the method returns in every failure case.
                            if (!response.isSuccessful()) {
                                try {
                                    if (response.code() == 503) {
                                        ToastHelper.getInstance().show((Activity) context, "Downstream system(s) is down");
                                        return;
                                    }

                                    ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
                                    if (errorResponse.getError() != null) {
                                        ToastHelper.getInstance().show((Activity) context, errorResponse.getError().getMessage());
                                    }
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }
                                return;
                            }

                            if (response.isSuccessful()) {
                                initResponse = new ErrorModel();
                                // The success body is read as ErrorModel. An error code of 0 means
                                // the OTP was sent, which moves the user to the details form. Any
                                // other code shows the server's message and leaves the mobile step
                                // visible.
                                initResponse = new Gson().fromJson(response.body(), initResponse.getClass());

                                if (initResponse.getErrorCode() == 0) {
                                    mobileNumberLayout.setVisibility(View.GONE);
                                    enterDetailLayout.setVisibility(View.VISIBLE);
                                    ToastHelper.getInstance().show((Activity) context, getString(R.string.OTP_sent_to_your_mobile_number));
                                } else {
                                    ToastHelper.getInstance().show((Activity) context, initResponse.getErrorMessage());
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                            LoaderManager.getInstance().hideLoader();
                            // A transport failure hides the loader and shows the generic network
                            // error.
                            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
                        }
                    });
        }
    }

    private void submitDetails() {
        // Checks run in order: OTP, first name, gender, date of birth. The first failure shows its
        // toast and stops. Middle and last names are optional.
        if (otpInput.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_OTP));
            return;
        }

        if (firstNameInput.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_Full_Name));
            return;
        }

        if (genderSpinner.getSelectedItem().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_select_gender));
            return;
        }

        if (dobInput.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_select_Date_of_Birth));
            return;
        }

        // Defaults to "M", so an empty selectedGender is sent as male. Otherwise Male maps to "M",
        // Female to "F" and Transgender to "T".
        String gender = "M";
        if (selectedGender.trim().equals("Male")) {
            gender = "M";
        } else if (selectedGender.trim().equals("Female")) {
            gender = "F";
        } else if (selectedGender.trim().equals("Transgender")) {
            gender = "T";
        }

        // Joins the non-empty parts with single spaces; first "Jo", empty middle and last "Lee"
        // give "Jo Lee".
        String fullName = firstNameInput.getText().toString().trim();

        if (!middleNameInput.getText().toString().trim().isEmpty()){
            fullName = fullName + " " + middleNameInput.getText().toString().trim();
        }
        if (!lastNameInput.getText().toString().trim().isEmpty()){
            fullName = fullName + " " + lastNameInput.getText().toString().trim();
        }

        // The field holds dd-MMM-yyyy text from the date picker, which is rewritten as dd/MM/yyyy,
        // so "05-Mar-1990" becomes "05/03/1990". If reformatting throws, dob keeps the original
        // text and the error is only logged.
        String dob = dobInput.getText().toString().trim();
        String inputFormat = "dd-MMM-yyyy";
        String outputFormat = "dd/MM/yyyy";
        try {
            dob = DateUtils.reformatDate(dob, inputFormat, outputFormat);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        AppUtils.logMessage("ForgotAbhaAddressActivity", "dateOfBirth: " + dob);

        // Splitting "05/03/1990" on "/" gives ["05", "03", "1990"]. Integer.parseInt then drops
        // leading zeros, so day is sent as "5" and month as "3", while the year string is sent as
        // is.
        String split = "[/]";
        String[] vTemp = Pattern.compile(split).split(dob);


        UserForgotAbhaAddressRequest requestModel = new UserForgotAbhaAddressRequest();
        requestModel.setName(fullName);
        requestModel.setFirstName(firstNameInput.getText().toString().trim());
        requestModel.setMiddleName(middleNameInput.getText().toString().trim());
        requestModel.setLastName(lastNameInput.getText().toString().trim());
        requestModel.setDayOfBirth(Integer.parseInt(vTemp[0]) + "");
        requestModel.setMonthOfBirth(Integer.parseInt(vTemp[1]) + "");
        requestModel.setYearOfBirth(vTemp[2]);
        requestModel.setGender(gender);
        requestModel.setOtp(otpInput.getText().toString().trim());
        // Uses the response data from the OTP step as the transaction id, tying this submission to
        // that OTP request.
        requestModel.setTxnId(initResponse.getResponseData());

        retrieveHealthIdByMobile(requestModel);
    }

    private void showDatePicker(View view) {
        // The picker opens on today's date. The same Calendar is handed to the callback, which
        // overwrites its fields with the chosen date.
        final Calendar c = Calendar.getInstance();

        new DatePickerDialogHelper(context, datePicker -> {
            updateDateOfBirth(c, datePicker);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true).show();
    }

    /**
     * Copies the picker's year, month and day into the calendar and writes it back to the field.
     * That text is the input submitDetails later reformats.
     */
    private void updateDateOfBirth(Calendar c, DatePicker datePicker) {
        c.set(Calendar.YEAR, datePicker.getYear());
        c.set(Calendar.MONTH, datePicker.getMonth());
        c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // Locale.US keeps the MMM month abbreviation in English whatever the device language,
        // matching the dd-MMM-yyyy pattern submitDetails reads.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dobInput.setText(sdf.format(c.getTime()));
    }


    /**
     * Sends the assembled details with the token stored during the OTP step. When offline, it
     * returns without a request or a message.
     */
    private void retrieveHealthIdByMobile(UserForgotAbhaAddressRequest requestModel) {
        if (NetworkUtils.isConnected()) {
            LoaderManager.getInstance().showLoader();

            String ApiUrl = "https://cm.health-records.example/ForgotHealthIDRetriveUsingMobile";

            AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData Req: apiUrl: " + ApiUrl);
            AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData Req: " + new Gson().toJson(requestModel));
            CmApiFactory.getClient("")
                    .getService("").forgotAbhaAddress(ApiUrl, authToken, requestModel)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            DateUtils.formatNow("HH:mm:ss");
                            LoaderManager.getInstance().hideLoader();

                            AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData Reps: response.body(): " + response.body());
                            AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData Reps: response.code(): " + response.code());

                            // Same failure handling as the OTP request: a fixed message for 503,
                            // otherwise the parsed error body's message, with parse errors only
                            // logged.
                            if (!response.isSuccessful()) {
                                try {
                                    if (response.code() == 503) {
                                        ToastHelper.getInstance().show((Activity) context, "Downstream system(s) is down");
                                        return;
                                    }

                                    ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
                                    if (errorResponse.getError() != null) {
                                        ToastHelper.getInstance().show((Activity) context, errorResponse.getError().getMessage());
                                    }
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }
                                return;
                            }

                            if (response.isSuccessful()) {
                                UserForgotAbhaAddressResponse responseModel = new UserForgotAbhaAddressResponse();
                                // Reads the success body as UserForgotAbhaAddressResponse. Its
                                // response data is itself a JSON string that is parsed again
                                // below.
                                responseModel = new Gson().fromJson(response.body(), responseModel.getClass());

                                AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData responseModel: " + new Gson().toJson(responseModel));

                                // Both values start empty, so a missing key or unparsable response
                                // data still reaches the dialog as blank text rather than stopping
                                // the flow.
                                String healthId = "";
                                String healthIdNumber = "";
                                try {
                                    AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData responseModel.getResponseData(): " + responseModel.getResponseData());
                                    // getString throws when a key is absent. That exception is
                                    // caught and logged, leaving whichever values were not yet
                                    // read empty.
                                    JSONObject jsonObject = new JSONObject(responseModel.getResponseData());
                                    healthId = jsonObject.getString("healthId");
                                    healthIdNumber = jsonObject.getString("healthIdNumber");
                                    AppUtils.logMessage("ForgotAbhaAddressActivity", "verifyUserData healthId: " + healthId + " | healthIdNumber: " + healthIdNumber);
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                }

                                // The error code is checked only after the JSON parse. A code of 0
                                // shows the dialog; any other code toasts the server's
                                // errorMessage.
                                if (responseModel.getErrorCode() == 0) {
                                    showHealthIdDialog(healthId, healthIdNumber);
                                } else {
                                    ToastHelper.getInstance().show((Activity) context, responseModel.errorMessage);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                            LoaderManager.getInstance().hideLoader();
                            ToastHelper.getInstance().show((Activity) context, context.getResources().getString(R.string.alert_network_error));
                        }
                    });
        }
    }

    /**
     * Builds a titleless, non-cancelable dialog, so back presses and outside taps do nothing and
     * only the OK button closes it.
     */
    private void showHealthIdDialog(String healthId, String healthIdNumber) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_to_show_abhs_address);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        dialog.setCancelable(false);
        // Fonts are applied after setContentView because the dialog's view tree must exist first.
        AppConstants.applyFontRecursively((ViewGroup) dialog.findViewById(R.id.parentlayout));

        TextView txtHealthId = dialog.findViewById(R.id.txtHealthId);
        TextView txtHealthNumber = dialog.findViewById(R.id.txtHealthNumber);
        Button btnOk = dialog.findViewById(R.id.btnOk);

        txtHealthId.setText(healthId);
        txtHealthNumber.setText(healthIdNumber);

        // OK goes through onDialogOkClicked, which ends the whole activity, not just the dialog.
        btnOk.setOnClickListener(view -> {
            onDialogOkClicked(dialog, view);
        });
        dialog.show();
    }

    /**
     * The dialog is dismissed first so its window is detached before the activity finishes.
     */
    private void onDialogOkClicked(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

}
