/*
 * Runs the screen where a user types a six-character code sent to their email, submits it for
 * verification, asks for a new code, or changes the email address it was sent to. The three
 * request methods each set one boolean flag before sending through ApiRequest, and the single
 * onApiResponse callback uses those flags to decide how to parse the reply. A successful
 * verification marks the login session, stores the returned DFC email and logs analytics. It then
 * either starts a transaction that leads to care-context linking or opens AppNavigationActivity.
 * The linking callbacks at the end finish that path by navigating with the right extras.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.EditEmailAddressRequest;
import apps.driefcase.com.model.EditEmailAddressResponse;
import apps.driefcase.com.model.PatientCarecontextLinkConfirmResponse;
import apps.driefcase.com.requestmodels.SendVerificationCodeRequestModel;
import apps.driefcase.com.requestmodels.VerifyUserRequestModel;
import apps.driefcase.com.responsemodels.SendVerificationCodeResponseModel;
import apps.driefcase.com.responsemodels.VerifyUserResponseModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequest;
import unnamed.ApiResponseListener;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.CareContextLinkListener;
import unnamed.CareContextLinker;
import unnamed.CommonUtils;
import unnamed.DialogActionListener;
import com.facebook.appevents.AppEventsLogger;
import unnamed.InfoDialog;
import com.google.gson.Gson;
import unnamed.ValueRegistry;
import unnamed.MessageHelper;
import unnamed.TransactionListener;
import unnamed.TransactionStarter;

/**
 * Passes itself as the click listener, as the ApiRequest listener, and as both transaction and
 * linking listener, so every asynchronous result for this screen comes back into this instance.
 */
public class Verification extends AppBaseAppCompatActivity implements View.OnClickListener, ApiResponseListener, TransactionListener, CareContextLinkListener {

    /**
     * One box per code character; verifyUser joins their trimmed text in order one to six to build
     * the submitted code.
     */
    private EditText codeCharOne;
    private EditText codeCharTwo;
    private EditText codeCharThree;
    private EditText codeCharFour;
    private EditText codeCharFive;
    private EditText codeCharSix;
    Context activityContext;
    TextView emailIdText;
    Dialog editEmailDialog;
    private String emailAddress;
    private String userId;
    /**
     * Only the request methods set these flags, each just before sending. onApiResponse checks
     * verify, then send-code, then edit-email, and handles only the first one that is set.
     */
    private Boolean isVerifyRequested = false;
    private Boolean isSendCodeRequested = false;
    private Boolean isEditEmailRequested = false;
    /**
     * Read from the intent and forwarded unchanged in every navigation intent built here.
     */
    private Boolean isFromHlRegister = false;
    /**
     * Also stored inverted through DriefCaseApplication.setPasswordSet when the screen starts.
     */
    private Boolean isPasswordNotSet = false;

    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertapInstance;
    /**
     * Defaults to an empty string so the trim and isEmpty checks in onApiResponse work when no
     * HealthId extra was passed.
     */
    String healthId = "";
    /**
     * Holds the address sent in the last edit request. It is shown and saved as the login email
     * only after a non-error reply.
     */
    String pendingEmail = "";
    /**
     * Starts empty, so when no extra is given none of the signup analytics branches match and no
     * signup event is logged.
     */
    private String registrationMethod = "";

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The host context and app locale are set before setContentView, so they are already in
        // place when the layout is inflated.
        super.onCreate(savedInstanceState);

        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);

        setContentView(R.layout.activity_verification);
        activityContext = this;
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    // endregion Lifecycle

    // region Init

    private void initViews() {
        // Analytics setup runs in its own try block, so a failure here is only logged and the rest
        // of the view setup below still runs.
        try {

            firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            clevertapInstance = CleverTapAPI.getDefaultInstance(activityContext);

            // The registration method picks which pair of Firebase and CleverTap signup events is
            // logged; any other value logs nothing.
            if (getIntent().hasExtra("registrationMethod")) {
                registrationMethod = getIntent().getStringExtra("registrationMethod");
            }

            if (registrationMethod.equalsIgnoreCase("createAbha")) {
                firebaseAnalytics.logEvent("signup_by_create_abha_verification", new Bundle());
                clevertapInstance.pushEvent("SignUp By Create ABHA Verification");
            } else if (registrationMethod.equalsIgnoreCase("abhaExistsNoDfc")) {
                firebaseAnalytics.logEvent("signup_by_abha_exists_verification", new Bundle());
                clevertapInstance.pushEvent("SignUp By ABHA Exists Verification");
            } else if (registrationMethod.equalsIgnoreCase("email")) {
                firebaseAnalytics.logEvent("signup_using_email_verification", new Bundle());
                clevertapInstance.pushEvent("SignUp Using Email Verification");
            }

        } catch (Exception e) {
            CommonUtils.logDebug("Exception", "Exception: " + e.getMessage());
        }

        // The user id comes from the intent; if that extra is missing it falls back to the
        // application's stored user id, and a failure there is only logged.
        userId = getIntent().getStringExtra("UserId");
        emailAddress = getIntent().getStringExtra("EmailId");
        isPasswordNotSet = getIntent().getBooleanExtra("isPasswordNotSet", false);
        DriefCaseApplication.setPasswordSet(!isPasswordNotSet);

        isFromHlRegister = getIntent().getBooleanExtra("IsFromHLRegisterPage", false);
        healthId = getIntent().getStringExtra("HealthId") != null ? (getIntent().getStringExtra("HealthId")) : "";
        if (userId == null)
            try {
                userId = DriefCaseApplication.getAppUserId();
            } catch (Exception ex) {
                CommonUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            }

        // Taps on the background reach onClick with the parent id, which hides the keyboard.
        ViewGroup parentLayout = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentLayout);
        parentLayout.setOnClickListener(this);

        // Hiding the action bar is wrapped so that any exception from it is only logged.
        try {
            getActionBar().hide();
        } catch (Exception ex) {
            CommonUtils.logDebug("Exception", "Exception: " + ex.getMessage());
        }

        codeCharOne = findViewById(R.id.verify_char_one);
        codeCharTwo = findViewById(R.id.verify_char_two);
        codeCharThree = findViewById(R.id.verify_char_three);
        codeCharFour = findViewById(R.id.verify_char_four);
        codeCharFive = findViewById(R.id.verify_char_five);
        codeCharSix = findViewById(R.id.verify_char_six);
        emailIdText = findViewById(R.id.emailId);
        emailIdText.setText(emailAddress);
        TextView editEmailTextView = findViewById(R.id.tvEditEmailId);
        // The edit link logs its click events and then opens the edit-email dialog.
        editEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firebaseAnalytics.logEvent("email_otp_edit_email_clicked", new Bundle());
                clevertapInstance.pushEvent("Email OTP Edit Email Clicked");
                showEditEmailDialog();
            }
        });

        addCodeInputListeners();

        // Submit and resend both use this activity's onClick, which dispatches by view id.
        Button submitButton = findViewById(R.id.btnsubmit);
        TextView resendButton = findViewById(R.id.text_resend);
        submitButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    /**
     * Wires forward and backward focus movement across the six boxes. Text watchers on boxes one
     * to five move focus to the next box once the box has text. Delete key listeners on boxes two
     * to six clear the previous box and focus it. For example, typing 4 in box three moves focus
     * to box four, and pressing delete in box four empties box three and focuses it. Box six has
     * no watcher, so focus stays there after the last character.
     */
    private void addCodeInputListeners() {
        codeCharOne.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the box's whole content, not just the inserted characters, so any
                // change that leaves the box non-empty moves focus on.
                if (!s.toString().isEmpty())
                    codeCharTwo.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeCharTwo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty())
                    codeCharThree.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeCharThree.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty())
                    codeCharFour.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeCharFour.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty())
                    codeCharFive.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeCharFive.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty())
                    codeCharSix.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false leaves the key event unconsumed, so the box's normal key handling still
        // runs after the previous box is cleared.
        codeCharTwo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { //Backspace pressed, clean previous textbox and move focus on it
                    codeCharOne.requestFocus();
                    codeCharOne.setText("");
                }
                return false;
            }
        });

        codeCharThree.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { //Backspace pressed, clean previous textbox and move focus on it
                    codeCharTwo.requestFocus();
                    codeCharTwo.setText("");
                }
                return false;
            }
        });

        codeCharFour.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { //Backspace pressed, clean previous textbox and move focus on it
                    codeCharThree.requestFocus();
                    codeCharThree.setText("");
                }
                return false;
            }
        });

        codeCharFive.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { //Backspace pressed, clean previous textbox and move focus on it
                    codeCharFour.requestFocus();
                    codeCharFour.setText("");
                }
                return false;
            }
        });

        codeCharSix.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { //Backspace pressed, clean previous textbox and move focus on it
                    codeCharFive.requestFocus();
                    codeCharFive.setText("");
                }
                return false;
            }
        });
    }
    // endregion Init

    // region Verification

    @Override
    public void onApiResponse(String response) {

        // Handles the reply to verifyUser. The flag is cleared before parsing so a later reply is
        // not taken for a verify reply, even if parsing throws.
        if (isVerifyRequested) {

            isVerifyRequested = false;

            try {
                // A parse failure, or a reply without a Result, throws and lands in the catch
                // below, which shows the invalid-user message.
                VerifyUserResponseModel verifyResponse = new Gson().fromJson(response, VerifyUserResponseModel.class);
                if (verifyResponse.isError()) {
                    MessageHelper.getInstance().showMessage(this, verifyResponse.getMessage());
                } else if (verifyResponse.Result.IsVerify) {
                    Map<String, Object> user_properties = new HashMap<String, Object>();
                    user_properties.put("emailid", DriefCaseApplication.getLoginEmail());
                    try {
                        // Marks the login session in the secure preferences; if that fails it is
                        // only logged and the flow continues.
                        SharedPreferences settings = DriefCaseApplication
                                .getSecurePrefs();
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(AppConstants.loginSessionKey, true);
                        editor.apply();
                    } catch (Exception e) {
                        CommonUtils.logDebug("Exception", "Exception: " + e.getMessage());
                    }
                    DriefCaseApplication.putStringPref(AppConstants.KEY_DFC_EMAIL, verifyResponse.Result.DFCEmail);

                    // Logs the Facebook registration-complete event with a value of 0.0 and
                    // currency INR; failures are only logged.
                    try {
                        AppEventsLogger logger = AppEventsLogger.newLogger(this);
                        Bundle parameters = new Bundle();
                        parameters.putString("fb_currency", "INR");
                        logger.logEvent("fb_mobile_complete_registration", 0.0, parameters);
                    } catch (Exception ex) {
                        CommonUtils.logDebug(getClass().getSimpleName(), "FB AppEventsLogger: Error:" + ex.getMessage());
                        CommonUtils.logDebug("Exception", "Exception: " + ex.getMessage());
                    }


                    CommonUtils.logDebug("Verification", "IsFromHLRegisterPage: " + isFromHlRegister + " | " + healthId);

                    // Three routes follow. With PHR enabled and the user coming from the HL
                    // register page, a transaction starts with this activity as listener, so
                    // onTransactionResult links care context by healthId. Otherwise, if a
                    // dashboard health id and this healthId both exist, a pending request for
                    // healthId links with its stored access token, and anything else goes home. In
                    // every remaining case AppNavigationActivity opens directly.
                    if (DriefCaseApplication.isPhrEnabled() && isFromHlRegister) {
                        new TransactionStarter(Verification.this, Verification.this).start();
                    } else if (DriefCaseApplication.getHealthIdOnDashboard() != null
                            && !DriefCaseApplication.getHealthIdOnDashboard().trim().isEmpty()) {
                        if (healthId != null && !healthId.trim().isEmpty()) {
                            try {
                                // The pending map entry is cast to CheckUserLoginStatusResponse to
                                // read the access token; any exception, such as a failed cast,
                                // falls back to navigateToHome.
                                if (DriefCaseApplication.getPendingRequestMap().get(healthId) != null) {
                                    String accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessToken();
                                    // The inline listener ignores errorCode and errorMessage and
                                    // always links with the given transaction id, the stored token
                                    // and healthId.
                                    new TransactionStarter(this, new TransactionListener() {
                                        @Override
                                        public void onTransactionResult(String transactionID, int errorCode, String errorMessage) {
                                            new CareContextLinker(Verification.this, Verification.this).linkCareContextWithToken(transactionID, accessToken, healthId, Verification.this);
                                        }
                                    }).start();
                                } else {
                                    navigateToHome();
                                }
                            } catch (Exception ex) {
                                CommonUtils.logDebug("Exception", "Exception: " + ex.getMessage());
                                navigateToHome();
                            }
                        } else {
                            navigateToHome();
                        }
                    } else {
                        // Carries the same extras that navigateToHome sets, so this direct route
                        // opens the next screen in the same state.
                        Intent i = new Intent(Verification.this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                        if (DriefCaseApplication.useAppNavigation())
                            i = new Intent(Verification.this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                        i.putExtra("DontShowReview", true);
                        i.putExtra("IsFromHLRegisterPage", isFromHlRegister);
                        i.putExtra("HealthId", healthId);
                        i.putExtra("isPasswordNotSet", isPasswordNotSet);
                        startActivity(i);
                        finish();
                    }

                    // These lines still run after startActivity and finish above, since finish
                    // does not end this method. The email-signup flag is reset to false and set
                    // back to true only for the email registration method.
                    DriefCaseApplication.setEmailSignup(false);

                    Bundle bundle = new Bundle();
                    if (registrationMethod.equalsIgnoreCase("createAbha")) {
                        firebaseAnalytics.logEvent("signup_by_create_abha_verification_done", bundle);
                        clevertapInstance.pushEvent("SignUp By Create ABHA Verification Done");
                    } else if (registrationMethod.equalsIgnoreCase("email")) {
                        firebaseAnalytics.logEvent("signup_using_email_verification_done", bundle);
                        clevertapInstance.pushEvent("SignUp Using Email Verification Done");
                        DriefCaseApplication.setEmailSignup(true);
                    } else if (registrationMethod.equalsIgnoreCase("abhaExistsNoDfc")) {
                        firebaseAnalytics.logEvent("signup_by_abha_exists_verification_done", bundle);
                        clevertapInstance.pushEvent("SignUp By ABHA Exists Verification Done");
                    }

                } else {
                    MessageHelper.getInstance().showMessage(this, getString(R.string.Invalid_user));
                }
            } catch (Exception ex) {
                CommonUtils.logDebug("Exception", "Exception: " + ex.getMessage());
                MessageHelper.getInstance().showMessage(this, getString(R.string.Invalid_user));
            }

        } else if (isSendCodeRequested) {

            // Handles the reply to sendVerificationCode. An error shows the server message,
            // IsSuccess shows the sent notice, and a false result or parse failure shows the
            // cannot-send notice.
            isSendCodeRequested = false;

            try {
                SendVerificationCodeResponseModel sendCodeResponse = new Gson().fromJson(response, SendVerificationCodeResponseModel.class);
                if (sendCodeResponse.isError()) {
                    MessageHelper.getInstance().showMessage(this, sendCodeResponse.getMessage());
                } else if (sendCodeResponse.Result.IsSuccess) {

                    MessageHelper.getInstance().showMessage(this, getString(R.string.Verification_code_sent));

                } else {
                    MessageHelper.getInstance().showMessage(this, getString(R.string.Verification_code_cannot_send));
                }
            } catch (Exception ex) {
                CommonUtils.logDebug("Exception", "Exception: " + ex.getMessage());
                MessageHelper.getInstance().showMessage(this, getString(R.string.Verification_code_cannot_send));
            }

        } else if (isEditEmailRequested) {

            // Handles the reply to submitEmailEdit. The dialog is dismissed only on a non-error
            // reply, so on an error the user can correct the address. A parse failure is only
            // logged and the dialog stays open.
            isEditEmailRequested = false;

            try {
                EditEmailAddressResponse editEmailResponse = new Gson().fromJson(response, EditEmailAddressResponse.class);
                CommonUtils.logDebug("VerificationCodeSent", "Edit Email Address Response :" + new Gson().toJson(editEmailResponse));

                if (editEmailResponse.isError()) {
                    MessageHelper.getInstance().showMessage(this,editEmailResponse.getMessage());
                } else {
                    if(editEmailDialog!=null){
                        editEmailDialog.dismiss();
                    }
                    // pendingEmail is copied to the screen and stored as the login email only at
                    // this point, after the server accepted the change.
                    emailIdText.setText(pendingEmail);
                    DriefCaseApplication.setLoginEmail(pendingEmail);
                    MessageHelper.getInstance().showMessage(this,editEmailResponse.getMessage());
                }
            } catch (Exception ex) {
                CommonUtils.logDebug("Exception", "Exception: " + ex.getMessage());
            }

        }
    }

    @Override
    public void onServiceError() {
        // A failed call gets no reply, so its flag is cleared here and the next reply is not
        // parsed as the failed request's.
        isVerifyRequested = false;
        isSendCodeRequested = false;
        isEditEmailRequested = false;
    }
    // endregion Verification

    // region Navigation
    @Override
    public void navigateToHome() {

        // Opens AppNavigationActivity with review suppressed, passes on the register-page flag,
        // healthId and password state, then finishes this screen so back does not return to it.
        Intent i = new Intent(this, AppNavigationActivity.class);
        if (DriefCaseApplication.useAppNavigation())
            i = new Intent(this, AppNavigationActivity.class);
        i.putExtra("DontShowReview", true);
        i.putExtra("IsFromHLRegisterPage", isFromHlRegister);
        i.putExtra("HealthId", healthId);
        i.putExtra("isPasswordNotSet", isPasswordNotSet);
        startActivity(i);
        finish();
    }

    @Override
    public void onTransactionResult(String transactionID, int errorCode, String errorMessage) {
        // Reached through the first route in the verify reply. It links care context using the
        // transaction id and healthId, and ignores errorCode and errorMessage.
        new CareContextLinker(this, this).linkCareContext(transactionID, healthId);
    }

    /**
     * Shows a non-cancelable info dialog whose confirm action goes home and whose cancel action
     * does nothing; the linkingCount argument is not read.
     */
    public void showLinkRecordsDialog(int linkingCount) {
        InfoDialog dialog = new InfoDialog(this,
                "Records linked to your ABHA Address will be fetched in your account in a few minutes", new DialogActionListener() {
            @Override
            public void onConfirm() {
                navigateToHome();
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public void onLinkingFailed() {

    }

    @Override
    public void onLinkConfirmed(PatientCarecontextLinkConfirmResponse response) {
        // A blank reference number goes straight home. Otherwise the next screen also gets the
        // discovery flag and the reference number.
        if(response.getReferenceNumber().trim().isEmpty()){
            navigateToHome();
        }else{
            Intent i = new Intent(this, AppNavigationActivity.class);
            if (DriefCaseApplication.useAppNavigation())
                i = new Intent(this, AppNavigationActivity.class);
            i.putExtra("DontShowReview", true);
            i.putExtra("IsFromHLRegisterPage", isFromHlRegister);
            i.putExtra("HealthId", healthId);
            i.putExtra("isPatientCareContextDiscover", true);
            i.putExtra("referenceNumber", response.getReferenceNumber());
            i.putExtra("isPasswordNotSet", isPasswordNotSet);
            startActivity(i);
            finish();
        }

    }
    // endregion Navigation

    // region Verification Code
    private void sendVerificationCode() {

        // The flag is set before the request is sent, so the reply is routed to the send-code
        // branch of onApiResponse.
        isSendCodeRequested = true;

        SendVerificationCodeRequestModel verificationCode = new SendVerificationCodeRequestModel();
        verificationCode.UserId = userId;
        verificationCode.setCommandType("SendVerificationCode");
        // The request model is serialized by ValueRegistry and sent by ApiRequest, which reports
        // back through onApiResponse or onServiceError.
        new ApiRequest(this).send(this, ValueRegistry.getInstance().toJson(verificationCode));
    }

    private void verifyUser() {

        isVerifyRequested = true;

        VerifyUserRequestModel verifyRequest = new VerifyUserRequestModel();
        verifyRequest.UserId = userId;
        verifyRequest.setCommandType("VerifyUser");
        // Empty boxes add nothing, so the code length is not checked here. For example, boxes
        // holding 1, 2, empty, 4, 5, 6 send the five characters 12456.
        verifyRequest.VerificationCode = codeCharOne.getText().toString().trim() +
                codeCharTwo.getText().toString().trim() +
                codeCharThree.getText().toString().trim() +
                codeCharFour.getText().toString().trim() +
                codeCharFive.getText().toString().trim() +
                codeCharSix.getText().toString().trim();
        new ApiRequest(this).send(this, ValueRegistry.getInstance().toJson(verifyRequest));
    }
    // endregion Verification Code

    // region Edit Email
    public void submitEmailEdit(String newEmail) {

        // Set before sending so the reply is handled by the edit-email branch. The cancel button
        // clears it again.
        isEditEmailRequested = true;

        // Kept until the reply arrives, because the reply handler reads it rather than anything in
        // the response.
        pendingEmail = newEmail;

        EditEmailAddressRequest editEmailAddressRequest = new EditEmailAddressRequest();
        editEmailAddressRequest.setUserID(userId);
        editEmailAddressRequest.setEmail(newEmail);
        editEmailAddressRequest.setFromForgotPassword(true);
        editEmailAddressRequest.setCommandType("EditEmailAddress");
        CommonUtils.logDebug("Verification", "Edit Email Address Request :" + new Gson().toJson(editEmailAddressRequest));
        new ApiRequest(this).send(this, ValueRegistry.getInstance().toJson(editEmailAddressRequest));
    }

    public void showEditEmailDialog() {
        // Builds a new dialog on every call and replaces the field, so onApiResponse and the
        // cancel button always act on the most recently shown dialog.
        editEmailDialog = new Dialog(this);
        editEmailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        editEmailDialog.setContentView(R.layout.dialog_edit_email);
        editEmailDialog.getWindow().setBackgroundDrawableResource(
                R.color.black_transperent_light);
        ViewGroup parentLayout = (ViewGroup) editEmailDialog
                .findViewById(R.id.popupParentLayout);
        AppConstants.applyFontRecursively(parentLayout);

        final EditText emailInput = editEmailDialog.findViewById(R.id.etEmailID);
        TextView btnCancel = (TextView) editEmailDialog
                .findViewById(R.id.tv_Cancel);
        TextView btnSubmit = (TextView) editEmailDialog
                .findViewById(R.id.tvSubmit);

        // Cancel also clears the edit flag and pendingEmail. If a request is already in flight,
        // onApiResponse then skips its reply, so the shown email does not change.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditEmailRequested = false;
                pendingEmail = "";
                editEmailDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is checked for emptiness first and then for format with
                // CommonUtils.isValidEmail. Either failure shows a message and sends nothing.
                if (emailInput.getText().toString().trim().isEmpty()) {
                    MessageHelper.getInstance().showMessage((Activity) activityContext, getString(R.string.Please_enter_Email_ID));
                    return;
                }
                if (!emailInput.getText().toString().trim().isEmpty() &&
                        !CommonUtils.isValidEmail(emailInput.getText().toString().trim())) {
                    MessageHelper.getInstance().showMessage((Activity) activityContext, getString(R.string.Please_enter_valid_Email_ID));
                    return;
                }
                submitEmailEdit(emailInput.getText().toString().trim());
            }
        });

        // Copies the dialog window's current attributes and sets width and height to match parent,
        // so the dialog covers the screen over its translucent background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = editEmailDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        editEmailDialog.show();
    }
    // endregion Edit Email

    // region Click Handler
    @Override
    public void onClick(View view) {
        // Dispatches by view id: submit verifies the entered code, resend logs its events and asks
        // for a new code, and the parent layout hides the keyboard.
        switch (view.getId()) {
            case R.id.btnsubmit:
                verifyUser();
                break;
            case R.id.text_resend:
                firebaseAnalytics.logEvent("email_otp_resend_clicked", new Bundle());
                clevertapInstance.pushEvent("Email OTP Resend Clicked");
                sendVerificationCode();
                break;
            case R.id.parent:
                AppConstants.hideKeyboardForActivity(this);
                break;
            default:
                break;
        }
    }
    // endregion Click Handler
}
