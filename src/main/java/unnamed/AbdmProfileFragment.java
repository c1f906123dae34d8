/*
 * Lets a user edit an ABHA health profile and sends the edit through a chain of asynchronous
 * Retrofit calls, every one but the ABHA token fetch started once AuthTokenManager hands back an
 * auth token. Arguments fill the form, a six-character pin code looks up state and district, and
 * Save validates, optionally runs a mobile-number OTP exchange, then checks member names.
 * checkAbhaSession or fetchAbhaToken next finds an ABHA token (cached in the application's
 * pending-request map, fetched, regenerated, or got through the OtpDialog login) for
 * updatePhrProfile, which sends the PHR update and then the app's own profile update. Boolean
 * flags pass positionally and change places between methods, so read each call against the
 * callee's parameter order.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.UpdateMobileNumberRequest;
import apps.driefcase.com.model.UpdateMobileNumberVerifyRequest;
import apps.driefcase.com.model.UpdatePHRProfileRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import org.json.JSONArray;

/**
 * Callback classes in this file and in its package reach the fragment's package-private views and
 * context directly, and its private fields through the static accessors further down.
 */
public class AbdmProfileFragment extends Fragment {

    /**
     * Set from getContext() in onCreateView and used by every toast, loader call, dialog and
     * callback afterwards; toasts and the SMS consent launch cast it to Activity, so the fragment
     * must be hosted by an Activity.
     */
    Context context;
    TextView tvPhrAddress, tvKycWarning, dateOfBirth, state, district;
    EditText etFirstName, etMiddleName, etLastName, etMobileNumber, etPinCode, etAddress;
    /**
     * The spinner's container; in the KYC branches its background is swapped, not the spinner's
     * own.
     */
    private RelativeLayout genderSpinnerLayout;
    
    /**
     * Entry 0 counts as no selection in onSaveClicked, and entries 1, 2 and 3 pair with the codes
     * M, F and T in onCreateView and updatePhrProfile, so the resource must keep that order.
     */
    String[] gender_array;
    Spinner genderSpinner;

    /**
     * Filled by updatePhrProfile from the date field just before each PHR request; day and month
     * then lose a single leading zero, so 05 becomes 5.
     */
    private String dayOfBirth, monthOfBirth, yearOfBirth;
    /**
     * The date from the arguments in dd-MMM-yyyy form; it stays empty when the arguments lack a
     * full date, and it is the baseline validateMemberAndSave compares the date field against.
     */
    private String formattedDob = "";

    /**
     * Written only by PinCodeCallback and emptied on a lookup that finds nothing; onSaveClicked
     * refuses to save while either code is empty, so a successful pin lookup is a precondition for
     * saving.
     */
    private String stateCode = "";
    private String districtCode = "";
    private String stateName = "";
    private String districtName = "";
    /**
     * The values loaded from the arguments, kept as the baseline for validateMemberAndSave's
     * nothing-changed test; gender alone is rewritten in onCreateView from its code to the
     * matching spinner label so it compares against the selected item.
     */
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String gender = "";
    private String address = "";
    private String mobileNumber = "";
    private String healthId = "";
    private String pinCode = "";
    /**
     * Taken from the arguments and sent as the X token of both mobile-number OTP requests.
     */
    private String xAuthToken = "";
    /**
     * When true, onCreateView locks the name, date of birth and gender inputs and shows the KYC
     * warning.
     */
    private boolean isKycVerified = false;

    /**
     * A new dialog on each showOtpSheet call; VerifyOtpCallback dismisses it through getOtpSheet
     * and checks it for null first, since it stays null until a mobile change opens a sheet.
     */
    private BottomSheetDialog otpSheet;
    /**
     * Each box's text just before an edit, written in its beforeTextChanged and read in its
     * onTextChanged to tell the newly typed digit from the old one.
     */
    private String previousDigit1, previousDigit2, previousDigit3, previousDigit4, previousDigit5, previousDigit6;

    /**
     * Null until the first showOtpSheet, which points them at the new sheet's boxes;
     * onSmsConsentResult and the watchers read them, so a sheet has to have been shown first.
     */
    private EditText otpBoxOne, otpBoxTwo, otpBoxThree, otpBoxFour, otpBoxFive, otpBoxSix;
    /**
     * Number of OTP box text changes in progress. A watcher auto-verifies only when its change is
     * the outermost one, so boxes filled from inside another change send one request.
     */
    private int otpWatcherDepth = 0;
    
    /**
     * Transaction id from the last OTP generation response, set by showOtpSheet and read by the
     * auto-verify path in the watchers.
     */
    private String txnId = "";
    /**
     * The most recent ABHA login dialog; each requestAbhaLogin replaces it.
     */
    private OtpDialog abhaTokenLoader;

    /**
     * Opens the ABHA login dialog for healthId. When it reports a token and showResultOnly is
     * false, a fresh auth token is fetched and updatePhrProfile gets the ABHA token with
     * refreshToken and skipPrompt as its last two flags; with showResultOnly true the token is
     * dropped, and a cancel does nothing.
     */
    private void requestAbhaLogin(final boolean showResultOnly, final boolean refreshToken, final boolean skipPrompt) {
        abhaTokenLoader = new OtpDialog(context, healthId, new AbhaLoadListener() {
            @Override
            public void onOtpCancelled(String token) {
            }

            @Override
            public void onAuthTokenReceived(String token) {
                if (!showResultOnly) {
                    new AuthTokenManager(context, (authToken, statusCode, error) ->
                            onTokenReady(token, refreshToken, skipPrompt, authToken, statusCode, error))
                            .refreshToken();
                }
            }

            // The lambda above calls this member of the anonymous listener, not the fragment's
            // onTokenReady of the same shape; both hand the same values to updatePhrProfile.
            private void onTokenReady(String token, boolean showResult, boolean isRetry, String authToken, int statusCode, String error) {
                updatePhrProfile(authToken, token, showResult, isRetry);
            }
        });
        abhaTokenLoader.show();
    }

    /**
     * Last step before the ABHA token search. A form equal to its loaded baseline skips every
     * update; otherwise the user's member list is fetched and MemberListResponseCallback either
     * rejects a duplicate first name or calls checkAbhaSession with skipPrompt as its first flag.
     */
    private void validateMemberAndSave(final boolean skipPrompt) {
        // Each field is trimmed and compared without case, so a name that differs from the loaded
        // one only in letter case counts as unchanged and is not sent.
        if (firstName.equalsIgnoreCase(etFirstName.getText().toString().trim())
                && middleName.equalsIgnoreCase(etMiddleName.getText().toString().trim())
                && lastName.equalsIgnoreCase(etLastName.getText().toString().trim())
                && formattedDob.equalsIgnoreCase(dateOfBirth.getText().toString().trim())
                && address.equalsIgnoreCase(etAddress.getText().toString().trim())
                && gender.equalsIgnoreCase(genderSpinner.getSelectedItem().toString().trim())
                && pinCode.equalsIgnoreCase(etPinCode.getText().toString().trim())) {
            // Nothing changed: fetchAbhaToken with its first flag set goes straight to its closing
            // path, which regenerates the token or returns to AbhaDetailsFragment; the false last
            // flag means the close in RegenerateTokenCallback.onResponse shows no toast.
            fetchAbhaToken(true, skipPrompt, false);
            return;
        }

        try {
            // Hidden again by MemberListResponseCallback on either outcome.
            LoaderManager.getInstance().showLoader();

            GetMemberListRequest requestBody = new GetMemberListRequest();
            requestBody.setUserId(DriefCaseApplication.getAppUserId());
            requestBody.setLastUpdatedDate("");

            AppUtils.logMessage("UpdateAbdmProfileFragment", "Get Members List Request: " + new Gson().toJson(requestBody));
            // Per-day key made of the signed-in mobile number, an underscore and day and month, so
            // on 5 March it ends in _0503; the other requests here build theirs the same way.
            String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");

            // MemberListCallback waits for the auth token, sends the member list request and
            // passes skipPrompt on as forceRefresh.
            new AuthTokenManager(context, new MemberListCallback(this, key, requestBody, skipPrompt))
                    .refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Decodes one base64url segment such as a JWT payload; java.util.Base64 accepts unpadded input
     * and needs API 26, and both callers reach it only on Android O and above. The bytes become a
     * String in the platform default charset.
     */
    private String decodeBase64Url(String value) {
        return new String(Base64.getUrlDecoder().decode(value));
    }

    /**
     * Runs for each pin code the watcher in onCreateView passes; the loader it shows is hidden by
     * PinCodeCallback on either outcome.
     */
    private void fetchPinCodeDetails(String pinCode) {
        LoaderManager.getInstance().showLoader();

        GetPinCodeDetailsRequest request = new GetPinCodeDetailsRequest();
        request.setPinCode(pinCode);

        String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");

        new AuthTokenManager(context, (authToken, statusCode, error) ->
                sendPinCodeRequest(key, request, authToken, statusCode, error))
                .refreshToken();
    }

    /**
     * True only for the system claim ABHA-A in any letter case; a null value throws inside the try
     * and yields false.
     */
    private boolean isAbhaAddressType(String value) {
        try {
            if (value.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        return false;
    }

    /**
     * True when the text holds anything but ASCII letters, so a space, hyphen, digit or accented
     * letter is invalid; an empty string matches the pattern and returns false, and callers test
     * emptiness separately.
     */
    private boolean hasInvalidNameChars(String value) {
        return !Pattern.compile("^[a-zA-Z]*$")
                .matcher(value)
                .matches();
    }

    /**
     * Sends the lookup with the fresh auth token and the per-day key; PinCodeCallback writes the
     * result back into the fragment.
     */
    private void sendPinCodeRequest(String key, GetPinCodeDetailsRequest request, String authToken, int statusCode, String error) {
        ApiClient2.client("").api("")
                .getPinCodeDetails(authToken, key, request)
                .enqueue(new PinCodeCallback(this));
    }

    /**
     * Replaces this fragment with AbhaDetailsFragment when the navigation activity is alive,
     * otherwise starts that activity anew.
     */
    private void onBackClicked(View view) {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops. A changed mobile
     * number hands the save to the OTP callbacks; otherwise validateMemberAndSave continues with
     * skipPrompt false.
     */
    private void onSaveClicked(Spinner genderSpinner, View view) {
        if (etFirstName.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Please_enter_First_Name));
            return;
        }

        // The middle and last names may be empty but otherwise must be ASCII letters only; the
        // first name is only checked for being non-empty.
        if (hasInvalidNameChars(etMiddleName.getText().toString().trim())
                && !etMiddleName.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Please_enter_valid_middle_name));
            return;
        }

        if (hasInvalidNameChars(etLastName.getText().toString().trim())
                && !etLastName.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Please_enter_valid_last_name));
            return;
        }

        // The first gender_array entry is the no-choice placeholder.
        if (genderSpinner.getSelectedItem().toString()
                .equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[0])) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Please_select_gender));
            return;
        }

        if (etPinCode.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Please_enter_pin_code));
            return;
        }

        // Exactly six characters after trimming, whether or not the lookup has run yet.
        if (etPinCode.getText().toString().trim().length() != 6) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Please_enter_valid_6_digit_pin_code));
            return;
        }

        // The codes come from PinCodeCallback; while they are empty, for example after a lookup
        // that found nothing, the message is the same as for a wrong length.
        if (stateCode.isEmpty() || districtCode.isEmpty()) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Please_enter_valid_6_digit_pin_code));
            return;
        }

        // A full date as onDateSet writes it has eleven characters, for example 05-Mar-1990; an
        // empty text or one of exactly four characters is refused.
        if (dateOfBirth.getText().toString().trim().isEmpty()
                || dateOfBirth.getText().toString().trim().length() == 4) {
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.Please_select_Date_of_Birth));
            return;
        }

        // Only a non-empty number that differs from the loaded one starts the OTP exchange;
        // clearing the field or leaving it alone saves without touching the number.
        if (!mobileNumber.equalsIgnoreCase(etMobileNumber.getText().toString().trim())
                && !etMobileNumber.getText().toString().trim().isEmpty()) {
            // Exactly ten characters after trimming, so nine or eleven are refused.
            if (etMobileNumber.getText().toString().trim().length() > 10
                    || etMobileNumber.getText().toString().trim().length() < 10) {
                ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.please_enter_valid_mobile_number));
                return;
            }

            // The save resumes from MobileOtpCallback or VerifyOtpCallback through
            // saveProfileChanges, so nothing else runs here.
            sendMobileOtp(etMobileNumber.getText().toString().trim());
            return;
        }

        // No mobile change: straight to the member check with skipPrompt false.
        validateMemberAndSave(false);
    }

    /**
     * Writes the picked date as dd-MMM-yyyy with Locale.US so month names stay in English whatever
     * the device language, for example 5 March 1990 as 05-Mar-1990; updatePhrProfile parses this
     * exact pattern back.
     */
    private void onDateSet(Calendar calendar, DatePicker datePicker) {
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateOfBirth.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Each opening starts the picker at today's date minus 18 years, not at the date already in
     * the field.
     */
    private void showDatePicker(View view) {
        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.YEAR, -18);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minCal.getTime());

        DatePickerDialogHelper datePickerDialogHelper = new DatePickerDialogHelper(context,
                datePicker -> onDateSet(calendar, datePicker), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        datePickerDialogHelper.show();
    }

    /**
     * Sends the refresh-token request once AuthTokenManager has an auth token;
     * RegenerateTokenCallback gets the flags in the same order, with showResultOnly deciding
     * between updating the profile and closing the screen.
     */
    private void sendRegenerateTokenRequest(String key, RegenerateAbhaTokenRequest request, String uniqueId,
                                            String requestDate, boolean showResultOnly, boolean refreshToken,
                                            boolean skipPrompt, String authToken, int statusCode, String error) {
        ApiClient2.client("").api("")
                .regenerateAbhaToken(authToken, key, request)
                .enqueue(new RegenerateTokenCallback(this, uniqueId, request, requestDate, key,
                        showResultOnly, refreshToken, skipPrompt));
    }

    /**
     * Delete on a filled first box clears it; on an empty one focus stays here, since there is no
     * earlier box.
     */
    private boolean onOtpBoxOneKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!otpBoxOne.getText().toString().trim().isEmpty()) {
                otpBoxOne.setText("");
            } else {
                otpBoxOne.requestFocus();
            }
        }

        // Returning false lets the EditText's own key handling run as well.
        return false;
    }

    /**
     * A key listener gets both ACTION_DOWN and ACTION_UP. For boxes two to six, one delete press
     * therefore clears a filled box on down and moves focus to the previous box on up.
     */
    private boolean onOtpBoxTwoKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!otpBoxTwo.getText().toString().isEmpty()) {
                otpBoxTwo.setText("");
            } else {
                otpBoxOne.requestFocus();
            }
        }

        return false;
    }

    /**
     * Same as box two: delete clears a filled box, or on an empty one moves focus back one box.
     */
    private boolean onOtpBoxThreeKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!otpBoxThree.getText().toString().isEmpty()) {
                otpBoxThree.setText("");
            } else {
                otpBoxTwo.requestFocus();
            }
        }

        return false;
    }

    private boolean onOtpBoxFourKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!otpBoxFour.getText().toString().isEmpty()) {
                otpBoxFour.setText("");
            } else {
                otpBoxThree.requestFocus();
            }
        }

        return false;
    }

    private boolean onOtpBoxFiveKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!otpBoxFive.getText().toString().isEmpty()) {
                otpBoxFive.setText("");
            } else {
                otpBoxFour.requestFocus();
            }
        }

        return false;
    }

    /**
     * Box six is the last one, so its delete is the only place it moves focus; its text watcher
     * passes focus nowhere.
     */
    private boolean onOtpBoxSixKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!otpBoxSix.getText().toString().isEmpty()) {
                otpBoxSix.setText("");
            } else {
                otpBoxFive.requestFocus();
            }
        }

        return false;
    }

    /**
     * Runs on the UI thread with each count from runOtpCountdown; at 0 the countdown label is
     * hidden and the resend link shown, otherwise the label shows the seconds left. Any exception
     * is printed and the next tick still runs.
     */
    private void updateOtpTimer(int secondsRemaining, TextView resendOtpTimer, TextView resendOtp) {
        AppUtils.logMessage("ShowOtpDialogForAuthToken", "runOnUiThread: iCounter: " + secondsRemaining);

        try {
            if (secondsRemaining < 1) {
                resendOtpTimer.setVisibility(View.GONE);
                resendOtp.setVisibility(View.VISIBLE);
            } else {
                resendOtpTimer.setVisibility(View.VISIBLE);
                resendOtpTimer.setText(context.getString(R.string.resend_otp_in_colon) + secondsRemaining + " "
                        + getString(R.string.second_s));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread from showOtpSheet and posts 31 ticks a second apart, counting 30 down
     * to 0, so the resend link appears about 31 seconds after the sheet opens.
     */
    private void runOtpCountdown(TextView resendOtpTimer, TextView resendOtp) {
        try {
            int secondsRemaining = 30;
            AppUtils.logMessage("VerifyOtp", "iCounter: " + secondsRemaining);

            while (secondsRemaining >= 0) {
                Thread.sleep(1000);
                final int currentSecond = secondsRemaining;
                // currentSecond is a fresh final copy because the lambda cannot capture the
                // changing counter. If the fragment is detached, getActivity() returns null and
                // the exception ends the loop through the catch.
                getActivity().runOnUiThread(() -> updateOtpTimer(currentSecond, resendOtpTimer, resendOtp));
                secondsRemaining--;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Joins the six trimmed boxes; anything shorter than six characters shows the error label
     * instead of sending.
     */
    private void onVerifyClicked(TextView errorOtp, String txnId, View view) {
        String enteredOtp = otpBoxOne.getText().toString().trim()
                + otpBoxTwo.getText().toString().trim()
                + otpBoxThree.getText().toString().trim()
                + otpBoxFour.getText().toString().trim()
                + otpBoxFive.getText().toString().trim()
                + otpBoxSix.getText().toString().trim();

        if (enteredOtp.length() != 6) {
            errorOtp.setVisibility(View.VISIBLE);
            return;
        }

        verifyMobileOtp(enteredOtp, txnId);
    }

    /**
     * Second request of a save, sent after the PHR update reported no error; ProfileUpdateCallback
     * receives the PHR request for its logs and the two flags in the same order.
     */
    private void sendUserProfileUpdate(String key, UpdateProfileRequestModel request, String userId,
                                       UpdatePHRProfileRequest profileRequest, String requestDate,
                                       boolean showResultOnly, boolean refreshToken, String authToken,
                                       int statusCode, String error) {
        ApiClient2.client("").api("")
                .updateUserProfile(authToken, key, request)
                .enqueue(new ProfileUpdateCallback(this, userId, profileRequest, requestDate,
                        key, showResultOnly, refreshToken));
    }

    /**
     * These static accessors give the callback classes of this package access to private fields;
     * each reads or writes one field and does nothing else.
     */
    static void setStateCode(AbdmProfileFragment abdm, String value) {
        abdm.stateCode = value;
    }

    static void setDistrictCode(AbdmProfileFragment abdm, String value) {
        abdm.districtCode = value;
    }

    static void setStateName(AbdmProfileFragment abdm, String value) {
        abdm.stateName = value;
    }

    static void setDistrictName(AbdmProfileFragment abdm, String value) {
        abdm.districtName = value;
    }

    static void setPreviousDigit1(AbdmProfileFragment abdm, String value) {
        abdm.previousDigit1 = value;
    }

    static void setPreviousDigit2(AbdmProfileFragment abdm, String value) {
        abdm.previousDigit2 = value;
    }

    static void setPreviousDigit3(AbdmProfileFragment abdm, String value) {
        abdm.previousDigit3 = value;
    }

    static void setPreviousDigit4(AbdmProfileFragment abdm, String value) {
        abdm.previousDigit4 = value;
    }

    static void setPreviousDigit5(AbdmProfileFragment abdm, String value) {
        abdm.previousDigit5 = value;
    }

    static void setPreviousDigit6(AbdmProfileFragment abdm, String value) {
        abdm.previousDigit6 = value;
    }

    /**
     * Entry points for the callback classes into private flows: the ABHA login, the OTP sheet and
     * the save chain.
     */
    static void retryAbhaLogin(AbdmProfileFragment abdm, boolean showResultOnly, boolean refreshToken,
                               boolean skipPrompt) {
        abdm.requestAbhaLogin(showResultOnly, refreshToken, skipPrompt);
    }

    static void openOtpSheet(AbdmProfileFragment abdm, String currentTxnId, String message) {
        abdm.showOtpSheet(currentTxnId, message);
    }

    static void saveProfileChanges(AbdmProfileFragment abdm, boolean skipPrompt) {
        abdm.validateMemberAndSave(skipPrompt);
    }

    /**
     * Asks for an OTP to the new number. The key is built from that new number rather than the
     * signed-in one, while the log id is the signed-in number; the loader is hidden by
     * MobileOtpCallback.
     */
    private void sendMobileOtp(String mobileNumber) {
        LoaderManager.getInstance().showLoader();
        UpdateMobileNumberRequest request = new UpdateMobileNumberRequest();
        request.setXToken(xAuthToken);
        request.setMobilenumber(mobileNumber);

        String key = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        String userId = DriefCaseApplication.getMobileNumber();

        new AuthTokenManager(context, (authToken, statusCode, error) ->
                sendMobileNumberUpdate(request, userId, timestamp, key, authToken, statusCode, error))
                .refreshToken();
    }

    /**
     * Unlike the other requests, the generate call carries no per-day key; the key only reaches
     * MobileOtpCallback for its log.
     */
    private void sendMobileNumberUpdate(UpdateMobileNumberRequest request, String userId, String timestamp,
                                        String key, String authToken, int statusCode, String error) {
        ApiClient2.client("").api("")
                .generateUpdateMobileOtp(authToken, request)
                .enqueue(new MobileOtpCallback(this, userId, timestamp, key, request));
    }

    /**
     * Called by the Verify button and by the watchers once six digits are in place; each call is
     * one request, and VerifyOtpCallback decides whether the sheet closes and the save continues.
     */
    private void verifyMobileOtp(String otp, String txnId) {
        LoaderManager.getInstance().showLoader();
        UpdateMobileNumberVerifyRequest request = new UpdateMobileNumberVerifyRequest();
        request.setOtp(otp);
        request.setTxnId(txnId);
        request.setXToken(xAuthToken);

        String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        String userId = DriefCaseApplication.getMobileNumber();

        new AuthTokenManager(context, (authToken, statusCode, error) ->
                sendMobileVerify(request, userId, timestamp, key, authToken, statusCode, error))
                .refreshToken();
    }

    /**
     * The verify call also carries no per-day key; VerifyOtpCallback uses it only for logging.
     */
    private void sendMobileVerify(UpdateMobileNumberVerifyRequest request, String userId, String timestamp,
                                  String key, String authToken, int statusCode, String error) {
        ApiClient2.client("").api("")
                .verifyUpdateMobileOtp(authToken, request)
                .enqueue(new VerifyOtpCallback(this, userId, request, timestamp, key));
    }

    /**
     * Needs "ABHARefreshToken" in jsonObject. If it is missing, getString throws before showLoader
     * runs, so no loader is left showing and the ABHA login opens instead. uniqueId is a fresh
     * random UUID that ties the request and response log entries together.
     */
    private void refreshAbhaToken(JSONObject jsonObject, boolean showResultOnly, boolean refreshToken,
                                  boolean skipPrompt) {
        try {
            String abhaRefreshToken = jsonObject.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
            request.setRefreshToken(abhaRefreshToken);

            LoaderManager.getInstance().showLoader();

            String uniqueId = UUID.randomUUID().toString();
            String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String requestDate = DateUtils.formatNow("HH:mm:ss");

            // The request and its log ids are fixed before the auth token arrives, so the logged
            // request time is when the refresh began.
            new AuthTokenManager(context, (authToken, statusCode, error) ->
                    sendRegenerateTokenRequest(key, request, uniqueId, requestDate, showResultOnly, refreshToken,
                            skipPrompt, authToken, statusCode, error))
                    .refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            requestAbhaLogin(showResultOnly, refreshToken, skipPrompt);
        }
    }

    /**
     * Runs only after the PHR update returned error code 0 and mirrors it into the app's own
     * profile for memberId. The date comes from the stripped parts, so 05-Mar-1990 is sent as
     * 1990-3-5.
     */
    private void sendProfileUpdate(UpdatePHRProfileRequest profileRequest, boolean showResultOnly, boolean refreshToken) {
        UpdateProfileRequestModel request = new UpdateProfileRequestModel();
        request.setUserId(getArguments().getString("memberId"));
        request.setFirstName(profileRequest.getFirstName());
        request.setMiddlename(profileRequest.getMiddleName());
        request.setLastName(profileRequest.getLastName());
        request.setDob(profileRequest.getYearOfBirth() + "-" + profileRequest.getMonthOfBirth() + "-"
                + profileRequest.getDayOfBirth());
        request.setPincode(profileRequest.getPinCode());
        request.setGender(profileRequest.getGender());
        request.setAddress(profileRequest.getAddress());

        // Hidden by ProfileUpdateCallback on either outcome.
        LoaderManager.getInstance().showLoader();

        String key = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        String userId = DriefCaseApplication.getMobileNumber();

        new AuthTokenManager(context, (authToken, statusCode, error) ->
                sendUserProfileUpdate(key, request, userId, profileRequest, timestamp, showResultOnly, refreshToken,
                        authToken, statusCode, error))
                .refreshToken();
    }

    /**
     * Builds a new OTP sheet each time it is called: it stores currentTxnId, starts SMS consent, a
     * countdown thread and fresh watchers and key listeners on the new boxes. The message from the
     * generate response becomes the label.
     */
    private void showOtpSheet(String currentTxnId, String message) {
        txnId = currentTxnId;
        otpSheet = new BottomSheetDialog(context);
        otpSheet.setContentView(R.layout.activity_verify_otp);
        AppConstants.applyFontRecursively((ViewGroup) otpSheet.findViewById(R.id.parent));
        otpSheet.show();
        // A consent result arrives later on the main thread, after this method has pointed the box
        // fields at the new sheet.
        startSmsUserConsent();

        TextView enterOtpLabel = otpSheet.findViewById(R.id.tv_enter_otp_label);
        enterOtpLabel.setText(message);

        Button btnVerify = otpSheet.findViewById(R.id.btnVerify);
        otpBoxOne = otpSheet.findViewById(R.id.verify_char_one);
        otpBoxTwo = otpSheet.findViewById(R.id.verify_char_two);
        otpBoxThree = otpSheet.findViewById(R.id.verify_char_three);
        otpBoxFour = otpSheet.findViewById(R.id.verify_char_four);
        otpBoxFive = otpSheet.findViewById(R.id.verify_char_five);
        otpBoxSix = otpSheet.findViewById(R.id.verify_char_six);

        TextView resendOtpTimer = otpSheet.findViewById(R.id.resendOtpTimer);
        TextView resendOtp = otpSheet.findViewById(R.id.resendOtp);

        // The thread holds this sheet's two label views and runs its 31 ticks to the end whether
        // or not the sheet is still open.
        new Thread(() -> runOtpCountdown(resendOtpTimer, resendOtp)).start();
        resendOtp.setOnClickListener(v -> {
        });

        TextView errorOtp = otpSheet.findViewById(R.id.errorOtp);
        // Watchers and listeners go on the new boxes only, so each sheet's boxes carry one watcher
        // each.
        setOtpTextWatchers();
        setOtpKeyListeners();

        // The button uses the id captured here; the watchers read the txnId field, which holds the
        // same value.
        btnVerify.setOnClickListener(view -> onVerifyClicked(errorOtp, currentTxnId, view));
        otpSheet.setCancelable(true);
    }

    /**
     * Six watchers with the same logic differ only in which box they own and which box gets focus
     * next. A paste of six or more characters is spread one per box, a second character typed into
     * a filled box replaces the old digit, and a filled box passes focus on. Every nested setText
     * re-enters the watchers, and otpWatcherDepth lets only the outermost change send the OTP.
     */
    private void setOtpTextWatchers() {
        otpBoxOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The old text must be captured before the change and the depth raised before any
                // nested setText in onTextChanged; afterTextChanged lowers it again.
                setPreviousDigit1(AbdmProfileFragment.this, otpBoxOne.getText().toString().trim());
                otpWatcherDepth++;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Paste trace with 123456 in box one: the outer change raises depth to 1, each of
                // the six setText calls below runs a full before/after pair that goes to 2 and
                // back to 1 without verifying, and the outer afterTextChanged reaches 0 with six
                // digits and sends one request. Characters after the sixth are dropped.
                if (otpBoxOne.getText().toString().trim().length() >= 6) {
                    String value = otpBoxOne.getText().toString().trim();
                    otpBoxOne.setText(value.substring(0, 1));
                    otpBoxTwo.setText(value.substring(1, 2));
                    otpBoxThree.setText(value.substring(2, 3));
                    otpBoxFour.setText(value.substring(3, 4));
                    otpBoxFive.setText(value.substring(4, 5));
                    otpBoxSix.setText(value.substring(5, 6));
                    return;
                }

                if (!otpBoxOne.getText().toString().trim().isEmpty()) {
                    // Two characters mean a digit was typed into a box that already held one; with
                    // 4 stored, typing 7 gives 47 or 74, and removing the stored 4 leaves 7.
                    if (s.length() == 2) {
                        // Both characters equal the old digit when the same digit was typed again,
                        // where replace would leave nothing, so the last character is kept
                        // instead.
                        if (getPreviousDigit1(AbdmProfileFragment.this).equals(s.toString().substring(0, 1))
                                && getPreviousDigit1(AbdmProfileFragment.this).equals(s.toString().substring(1, 2))) {
                            otpBoxOne.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpBoxOne.setText(s.toString().replace(getPreviousDigit1(AbdmProfileFragment.this), ""));
                        }
                    }

                    // Any non-empty result moves focus to the next box, including the nested call
                    // made by the setText above.
                    otpBoxTwo.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpBoxOne.getText().toString().trim()
                        + otpBoxTwo.getText().toString().trim()
                        + otpBoxThree.getText().toString().trim()
                        + otpBoxFour.getText().toString().trim()
                        + otpBoxFive.getText().toString().trim()
                        + otpBoxSix.getText().toString().trim();

                // The depth drops first, so only the outermost change can reach 0 and verify, and
                // only when the six trimmed boxes together hold six characters.
                if (--otpWatcherDepth == 0 && enteredOtp.length() == 6) {
                    verifyMobileOtp(enteredOtp, getTxnId(AbdmProfileFragment.this));
                }
            }
        });

        // Same steps as box one's watcher, moving focus to box three.
        otpBoxTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setPreviousDigit2(AbdmProfileFragment.this, otpBoxTwo.getText().toString().trim());
                otpWatcherDepth++;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpBoxTwo.getText().toString().trim().length() >= 6) {
                    String value = otpBoxTwo.getText().toString().trim();
                    otpBoxOne.setText(value.substring(0, 1));
                    otpBoxTwo.setText(value.substring(1, 2));
                    otpBoxThree.setText(value.substring(2, 3));
                    otpBoxFour.setText(value.substring(3, 4));
                    otpBoxFive.setText(value.substring(4, 5));
                    otpBoxSix.setText(value.substring(5, 6));
                    return;
                }

                if (!otpBoxTwo.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (getPreviousDigit2(AbdmProfileFragment.this).equals(s.toString().substring(0, 1))
                                && getPreviousDigit2(AbdmProfileFragment.this).equals(s.toString().substring(1, 2))) {
                            otpBoxTwo.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpBoxTwo.setText(s.toString().replace(getPreviousDigit2(AbdmProfileFragment.this), ""));
                        }
                    }

                    otpBoxThree.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpBoxOne.getText().toString().trim()
                        + otpBoxTwo.getText().toString().trim()
                        + otpBoxThree.getText().toString().trim()
                        + otpBoxFour.getText().toString().trim()
                        + otpBoxFive.getText().toString().trim()
                        + otpBoxSix.getText().toString().trim();

                if (--otpWatcherDepth == 0 && enteredOtp.length() == 6) {
                    verifyMobileOtp(enteredOtp, getTxnId(AbdmProfileFragment.this));
                }
            }
        });

        // Same steps as box one's watcher, moving focus to box four.
        otpBoxThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setPreviousDigit3(AbdmProfileFragment.this, otpBoxThree.getText().toString().trim());
                otpWatcherDepth++;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpBoxThree.getText().toString().trim().length() >= 6) {
                    String value = otpBoxThree.getText().toString().trim();
                    otpBoxOne.setText(value.substring(0, 1));
                    otpBoxTwo.setText(value.substring(1, 2));
                    otpBoxThree.setText(value.substring(2, 3));
                    otpBoxFour.setText(value.substring(3, 4));
                    otpBoxFive.setText(value.substring(4, 5));
                    otpBoxSix.setText(value.substring(5, 6));
                    return;
                }

                if (!otpBoxThree.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (getPreviousDigit3(AbdmProfileFragment.this).equals(s.toString().substring(0, 1))
                                && getPreviousDigit3(AbdmProfileFragment.this).equals(s.toString().substring(1, 2))) {
                            otpBoxThree.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpBoxThree.setText(s.toString().replace(getPreviousDigit3(AbdmProfileFragment.this), ""));
                        }
                    }

                    otpBoxFour.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpBoxOne.getText().toString().trim()
                        + otpBoxTwo.getText().toString().trim()
                        + otpBoxThree.getText().toString().trim()
                        + otpBoxFour.getText().toString().trim()
                        + otpBoxFive.getText().toString().trim()
                        + otpBoxSix.getText().toString().trim();

                if (--otpWatcherDepth == 0 && enteredOtp.length() == 6) {
                    verifyMobileOtp(enteredOtp, getTxnId(AbdmProfileFragment.this));
                }
            }
        });

        // Same steps as box one's watcher, moving focus to box five.
        otpBoxFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setPreviousDigit4(AbdmProfileFragment.this, otpBoxFour.getText().toString().trim());
                otpWatcherDepth++;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpBoxFour.getText().toString().trim().length() >= 6) {
                    String value = otpBoxFour.getText().toString().trim();
                    otpBoxOne.setText(value.substring(0, 1));
                    otpBoxTwo.setText(value.substring(1, 2));
                    otpBoxThree.setText(value.substring(2, 3));
                    otpBoxFour.setText(value.substring(3, 4));
                    otpBoxFive.setText(value.substring(4, 5));
                    otpBoxSix.setText(value.substring(5, 6));
                    return;
                }

                if (!otpBoxFour.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (getPreviousDigit4(AbdmProfileFragment.this).equals(s.toString().substring(0, 1))
                                && getPreviousDigit4(AbdmProfileFragment.this).equals(s.toString().substring(1, 2))) {
                            otpBoxFour.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpBoxFour.setText(s.toString().replace(getPreviousDigit4(AbdmProfileFragment.this), ""));
                        }
                    }

                    otpBoxFive.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpBoxOne.getText().toString().trim()
                        + otpBoxTwo.getText().toString().trim()
                        + otpBoxThree.getText().toString().trim()
                        + otpBoxFour.getText().toString().trim()
                        + otpBoxFive.getText().toString().trim()
                        + otpBoxSix.getText().toString().trim();

                if (--otpWatcherDepth == 0 && enteredOtp.length() == 6) {
                    verifyMobileOtp(enteredOtp, getTxnId(AbdmProfileFragment.this));
                }
            }
        });

        // Same steps as box one's watcher, moving focus to box six.
        otpBoxFive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setPreviousDigit5(AbdmProfileFragment.this, otpBoxFive.getText().toString().trim());
                otpWatcherDepth++;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpBoxFive.getText().toString().trim().length() >= 6) {
                    String value = otpBoxFive.getText().toString().trim();
                    otpBoxOne.setText(value.substring(0, 1));
                    otpBoxTwo.setText(value.substring(1, 2));
                    otpBoxThree.setText(value.substring(2, 3));
                    otpBoxFour.setText(value.substring(3, 4));
                    otpBoxFive.setText(value.substring(4, 5));
                    otpBoxSix.setText(value.substring(5, 6));
                    return;
                }

                if (!otpBoxFive.getText().toString().trim().isEmpty()) {
                    if (s.length() == 2) {
                        if (getPreviousDigit5(AbdmProfileFragment.this).equals(s.toString().substring(0, 1))
                                && getPreviousDigit5(AbdmProfileFragment.this).equals(s.toString().substring(1, 2))) {
                            otpBoxFive.setText(s.toString().substring(s.toString().length() - 1));
                        } else {
                            otpBoxFive.setText(s.toString().replace(getPreviousDigit5(AbdmProfileFragment.this), ""));
                        }
                    }

                    otpBoxSix.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpBoxOne.getText().toString().trim()
                        + otpBoxTwo.getText().toString().trim()
                        + otpBoxThree.getText().toString().trim()
                        + otpBoxFour.getText().toString().trim()
                        + otpBoxFive.getText().toString().trim()
                        + otpBoxSix.getText().toString().trim();

                if (--otpWatcherDepth == 0 && enteredOtp.length() == 6) {
                    verifyMobileOtp(enteredOtp, getTxnId(AbdmProfileFragment.this));
                }
            }
        });

        // Same steps for the last box, except that a filled box passes focus nowhere.
        otpBoxSix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setPreviousDigit6(AbdmProfileFragment.this, otpBoxSix.getText().toString().trim());
                otpWatcherDepth++;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpBoxSix.getText().toString().trim().length() >= 6) {
                    String value = otpBoxSix.getText().toString().trim();
                    otpBoxOne.setText(value.substring(0, 1));
                    otpBoxTwo.setText(value.substring(1, 2));
                    otpBoxThree.setText(value.substring(2, 3));
                    otpBoxFour.setText(value.substring(3, 4));
                    otpBoxFive.setText(value.substring(4, 5));
                    otpBoxSix.setText(value.substring(5, 6));
                    return;
                }

                if (!otpBoxSix.getText().toString().trim().isEmpty() && s.length() == 2) {
                    if (getPreviousDigit6(AbdmProfileFragment.this).equals(s.toString().substring(0, 1))
                            && getPreviousDigit6(AbdmProfileFragment.this).equals(s.toString().substring(1, 2))) {
                        otpBoxSix.setText(s.toString().substring(s.toString().length() - 1));
                    } else {
                        otpBoxSix.setText(s.toString().replace(getPreviousDigit6(AbdmProfileFragment.this), ""));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredOtp = otpBoxOne.getText().toString().trim()
                        + otpBoxTwo.getText().toString().trim()
                        + otpBoxThree.getText().toString().trim()
                        + otpBoxFour.getText().toString().trim()
                        + otpBoxFive.getText().toString().trim()
                        + otpBoxSix.getText().toString().trim();

                if (--otpWatcherDepth == 0 && enteredOtp.length() == 6) {
                    verifyMobileOtp(enteredOtp, getTxnId(AbdmProfileFragment.this));
                }
            }
        });

    }

    /**
     * Attaches each box's delete handling; every handler returns false so typing still reaches the
     * box.
     */
    private void setOtpKeyListeners() {
        otpBoxOne.setOnKeyListener((view, keyCode, event) -> onOtpBoxOneKey(view, keyCode, event));
        otpBoxTwo.setOnKeyListener((view, keyCode, event) -> onOtpBoxTwoKey(view, keyCode, event));
        otpBoxThree.setOnKeyListener((view, keyCode, event) -> onOtpBoxThreeKey(view, keyCode, event));
        otpBoxFour.setOnKeyListener((view, keyCode, event) -> onOtpBoxFourKey(view, keyCode, event));
        otpBoxFive.setOnKeyListener((view, keyCode, event) -> onOtpBoxFiveKey(view, keyCode, event));
        otpBoxSix.setOnKeyListener((view, keyCode, event) -> onOtpBoxSixKey(view, keyCode, event));
    }

    private static String getPreviousDigit1(AbdmProfileFragment abdm) {
        return abdm.previousDigit1;
    }

    private static String getPreviousDigit2(AbdmProfileFragment abdm) {
        return abdm.previousDigit2;
    }

    private static String getPreviousDigit3(AbdmProfileFragment abdm) {
        return abdm.previousDigit3;
    }

    private static String getPreviousDigit4(AbdmProfileFragment abdm) {
        return abdm.previousDigit4;
    }

    private static String getPreviousDigit5(AbdmProfileFragment abdm) {
        return abdm.previousDigit5;
    }

    private static String getPreviousDigit6(AbdmProfileFragment abdm) {
        return abdm.previousDigit6;
    }

    /**
     * Package-level readers used by the callback classes of this package.
     */
    static BottomSheetDialog getOtpSheet(AbdmProfileFragment abdm) {
        return abdm.otpSheet;
    }

    static String getFirstName(AbdmProfileFragment abdm) {
        return abdm.firstName;
    }

    static String getHealthId(AbdmProfileFragment abdm) {
        return abdm.healthId;
    }

    private static String getTxnId(AbdmProfileFragment abdm) {
        return abdm.txnId;
    }

    static String getStateName(AbdmProfileFragment abdm) {
        return abdm.stateName;
    }

    static String getDistrictName(AbdmProfileFragment abdm) {
        return abdm.districtName;
    }

    /**
     * Request code for the consent activity; onSmsConsentResult ignores results carrying any other
     * code.
     */
    private static final int RC_CONSENT = 1002;
    /**
     * At most one receiver is registered at a time: registerSmsReceiver unregisters the previous
     * one, and onDestroy unregisters the last.
     */
    private SmsBroadcastReceiver smsReceiver;

    /**
     * A null sender asks the SMS User Consent API to accept a one-time code from any sender.
     * Success and failure are not handled. The receiver is registered again, in place of the
     * last one, each time the sheet opens.
     */
    private void startSmsUserConsent() {
        try {
            SmsRetriever.getClient(context)
                    .startSmsUserConsent(null)
                    .addOnSuccessListener(command -> {
                    })
                    .addOnFailureListener(command -> {
                    });

            registerSmsReceiver();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Registers a receiver for the SMS Retriever broadcast; its listener turns a retrieved message
     * into the consent prompt.
     */
    private void registerSmsReceiver() {
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.listener = new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onSmsRetrieved(Intent intent) {
                try {
                    ((Activity) context).startActivityForResult(intent, RC_CONSENT);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onTimeout() {
            }
        };

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From API 33 registerReceiver takes an export flag; the receiver is exported so the
        // Google Play services broadcast, limited by SEND_PERMISSION to senders holding that
        // permission, can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(smsReceiver, intentFilter,
                    SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(smsReceiver, intentFilter,
                    SmsRetriever.SEND_PERMISSION, null);
        }
    }

    /**
     * Unregisters the last SMS receiver so it does not outlive the fragment, and clears the field
     * so it is not unregistered twice.
     */
    @Override
    public void onDestroy() {
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Fills the form from the arguments, wires the buttons and sets the KYC lock. Font and
     * argument failures are caught and logged, so a view is always returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_abdm_profile, container, false);
        context = getContext();
        AppConstants.applyAppLocale(context);
        DriefCaseApplication.setHostContext(context);

        try {
            // Font failures only log, so the form still builds.
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

        tvPhrAddress = view.findViewById(R.id.tvPhrAddress);
        etFirstName = view.findViewById(R.id.etFirstName);
        etMiddleName = view.findViewById(R.id.etMiddleName);
        etLastName = view.findViewById(R.id.etLastName);
        etMobileNumber = view.findViewById(R.id.etMobileNumber);
        etPinCode = view.findViewById(R.id.etPinCode);
        etAddress = view.findViewById(R.id.etAddress);
        dateOfBirth = view.findViewById(R.id.dateOfBirth);
        state = view.findViewById(R.id.state);
        district = view.findViewById(R.id.district);

        gender_array = getResources().getStringArray(R.array.gender_array);
        genderSpinner = view.findViewById(R.id.genderSpinner);
        tvKycWarning = view.findViewById(R.id.tvKycWarning);
        genderSpinnerLayout = view.findViewById(R.id.genderSpinnerLayout);

        ImageView backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> onBackClicked(v));

        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnSave = view.findViewById(R.id.btnSave);

        // Shadows the genderSpinner field but finds the same view, so the Save handler and the
        // field refer to one spinner.
        Spinner genderSpinner = view.findViewById(R.id.genderSpinner);

        try {
            // Attached before the pin is set from the arguments below, so that setText already
            // fires a lookup.
            etPinCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires whenever the trimmed text is exactly six characters, so each edit that
                    // lands on six, such as retyping the last digit, sends a new lookup; a seventh
                    // character does not.
                    if (s.toString().trim().length() == 6) {
                        fetchPinCodeDetails(s.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            btnCancel.setOnClickListener(v -> {
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            });

            btnSave.setOnClickListener(v -> onSaveClicked(genderSpinner, v));

            // From here on the arguments are read; missing arguments or a null gender throw and
            // the outer catch leaves the rest of the form, including the gender adapter and the
            // date, unset.
            firstName = getArguments().getString("firstName");
            middleName = getArguments().getString("middleName");
            lastName = getArguments().getString("lastName");

            mobileNumber = getArguments().getString("mobileNumber");
            healthId = getArguments().getString("healthId");
            gender = getArguments().getString("gender");
            pinCode = getArguments().getString("pincode");
            String birthYear = getArguments().getString("birthYear");
            // A missing or blank month or day becomes 0, which the date check below treats as no
            // date.
            String birthMonth = (getArguments().getString("birthMonth") != null &&
                    !getArguments().getString("birthMonth").trim().isEmpty()) ? getArguments().getString("birthMonth")
                    : "0";
            String birthDay = (getArguments().getString("birthDay") != null &&
                    !getArguments().getString("birthDay").trim().isEmpty()) ? getArguments().getString("birthDay")
                    : "0";
            address = getArguments().getString("address");
            isKycVerified = getArguments().getBoolean("isKycVerified", false);
            xAuthToken = getArguments().getString("xAuthToken");

            if (address != null) {
                etAddress.setText(address);
            }
            tvPhrAddress.setText(healthId);
            etFirstName.setText(firstName);
            // The argument can carry the text null; that value, like an empty one, leaves the
            // field empty.
            if (middleName != null && !middleName.isEmpty() && !middleName.equalsIgnoreCase("null")) {
                etMiddleName.setText(middleName);
            }
            etLastName.setText(lastName);
            // A six-character pin here triggers the watcher, so state, district and the codes Save
            // needs are fetched while the view is created.
            etPinCode.setText(pinCode);
            etMobileNumber.setText(mobileNumber);

            // Turns the stored code into the spinner label so the loop below can select it and
            // validateMemberAndSave can compare it; for example F becomes gender_array[2].
            if (gender.equalsIgnoreCase("M")) {
                gender = getResources().getStringArray(R.array.gender_array)[1];
            } else if (gender.equalsIgnoreCase("F")) {
                gender = getResources().getStringArray(R.array.gender_array)[2];
            } else if (gender.equalsIgnoreCase("T")) {
                gender = getResources().getStringArray(R.array.gender_array)[3];
            } else {
                genderSpinner.setSelection(0);
            }

            // Applies the app's medium typeface and dark grey text to both the closed spinner and
            // its drop-down rows.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, gender_array) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextColor(Color.DKGRAY);

                    return tv;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView)v).setTypeface(DriefCaseApplication.getMediumTypeface());
                    ((TextView)v).setTextColor(Color.DKGRAY);
                    return v;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            genderSpinner.setAdapter(adapter);

            // Selects the label matching gender ignoring case; an unknown value leaves the first,
            // placeholder entry selected, which Save then refuses.
            for (int i = 0; i < gender_array.length; i++) {

                if (gender.trim().equalsIgnoreCase(gender_array[i])) {

                    genderSpinner.setSelection(i);
                    break;
                }
            }

            try {
                // All three parts must parse and be positive; a null or non-numeric year throws
                // and the catch leaves the date and formattedDob empty.
                if (Integer.parseInt(birthDay) > 0 && Integer.parseInt(birthMonth) > 0 && Integer.parseInt(birthYear) > 0) {

                    // Day and month get a leading zero, so day 5, month 3 and year 1990 give
                    // 05-03-1990 before the reformat to dd-MMM-yyyy, the form onDateSet writes and
                    // the save compares against.
                    formattedDob = (Integer.parseInt(birthDay) < 10 ? "0" + Integer.parseInt(birthDay)
                            : "" + Integer.parseInt(birthDay)) + "-" +
                            (Integer.parseInt(birthMonth) < 10 ? "0" + Integer.parseInt(birthMonth)
                                    : "" + Integer.parseInt(birthMonth))
                            + "-" + birthYear;
                    formattedDob = DateUtils.reformatDate(formattedDob, "dd-MM-yyyy",
                            "dd-MMM-yyyy");
                    dateOfBirth.setText(formattedDob);
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        dateOfBirth.setOnClickListener(v -> showDatePicker(v));

        // A KYC-verified profile locks and greys the name, date of birth and gender; the pin and
        // address are not touched by either branch.
        if (isKycVerified) {

            tvKycWarning.setVisibility(View.VISIBLE);

            etFirstName.setEnabled(false);
            etMiddleName.setEnabled(false);
            etLastName.setEnabled(false);
            dateOfBirth.setEnabled(false);
            genderSpinner.setEnabled(false);
            etFirstName.setBackground(context.getResources().getDrawable(R.drawable.bg_light_gray_box));
            etMiddleName.setBackground(context.getResources().getDrawable(R.drawable.bg_light_gray_box));
            etLastName.setBackground(context.getResources().getDrawable(R.drawable.bg_light_gray_box));
            dateOfBirth.setBackground(context.getResources().getDrawable(R.drawable.bg_light_gray_box));
            genderSpinnerLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_light_gray_box));
        } else {

            tvKycWarning.setVisibility(View.GONE);

            etFirstName.setEnabled(true);
            etMiddleName.setEnabled(true);
            etLastName.setEnabled(true);
            etMobileNumber.setEnabled(true);
            dateOfBirth.setEnabled(true);
            genderSpinner.setEnabled(true);
            etFirstName.setBackground(context.getResources().getDrawable(R.drawable.bg_white_box));
            etMiddleName.setBackground(context.getResources().getDrawable(R.drawable.bg_white_box));
            etLastName.setBackground(context.getResources().getDrawable(R.drawable.bg_white_box));
            dateOfBirth.setBackground(context.getResources().getDrawable(R.drawable.bg_white_box));
            genderSpinnerLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_white_box));
        }

        return view;
    }

    /**
     * Fills the six boxes from the consent result, taking the first six consecutive digits in the
     * message; any other request code or a null intent is ignored.
     */
    public void onSmsConsentResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RC_CONSENT && data != null) {

            final String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            // The empty alternative in the group always matches, so group 0 is just the six
            // digits.
            Matcher matcher = Pattern.compile("(|^)\\d{6}").matcher(message);

            try {

                if (matcher.find()) {

                    String OTP = matcher.group(0);

                    if (OTP.length() == 6) {
                        // Depth trace from 0: raised to 1 here, each of the first five setText
                        // calls goes to 2 and back to 1 without verifying, the decrement restores
                        // 0, and the sixth setText goes to 1 and back to 0 with six digits,
                        // sending exactly one verify.
                        otpWatcherDepth++;
                        otpBoxOne.setText(OTP.substring(0, 1));
                        otpBoxTwo.setText(OTP.substring(1, 2));
                        otpBoxThree.setText(OTP.substring(2, 3));
                        otpBoxFour.setText(OTP.substring(3, 4));
                        otpBoxFive.setText(OTP.substring(4, 5));
                        otpWatcherDepth--;
                        otpBoxSix.setText(OTP.substring(5, 6));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the quickest way to a usable ABHA token before updating the profile. A cached access
     * token whose stored time is within 28 minutes is reused: below Android O without decoding,
     * from O on only after its JWT exp is checked. A stale, missing or unreadable cache, or an
     * expired exp, falls back to fetchAbhaToken with showResultOnly false and this method's two
     * flags moved one place right.
     */
    public void checkAbhaSession(boolean showResultOnly, boolean refreshToken){

        try {

            String key= DriefCaseApplication.getApiEndpoint();
            // A missing entry returns null and throws on the getter call, ending in the catch
            // below, which fetches a token.
            String date= ((CheckUserLoginStatusResponse)DriefCaseApplication.getPendingRequestMap().get(key)).getAccessTokenDtm();

            Date accessTime = DateUtils.parseDate(date, "dd-MM-yyyy HH:mm");
            if(DateUtils.isWithinTwentyEightMinutes(accessTime)){//if true then access token is valid else not valid

                String accessToken= (((CheckUserLoginStatusResponse)DriefCaseApplication.getPendingRequestMap().get(key)).getAccessToken());
                // java.util.Base64 needs API 26, so older devices reuse the token on the stored
                // time alone.
                if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O){
                    new AuthTokenManager(context, (authToken, statusCode, error) ->
                            retryPhrProfileUpdate(accessToken, showResultOnly, refreshToken, authToken, statusCode, error))
                            .refreshToken();
                }else{

                    // The JWT payload is the second dot-separated part
                    String jwtToken = accessToken;
                    String[] parts = jwtToken.split("\\.");
                    // A token with fewer than two parts throws here and the catch below fetches a
                    // new token.
                    String decoded = decodeBase64Url(parts[1]);

                    JSONObject jsonObject = new JSONObject(decoded);
                    long exp = jsonObject.getLong("exp");

                    // exp counts seconds since the epoch, so the current time in milliseconds is
                    // divided by 1000 before comparing.
                    if (System.currentTimeMillis() / 1000 > exp) {
                        fetchAbhaToken(false, showResultOnly, refreshToken);
                    }else{

                        // The still-valid token is stamped with the current time and stored under
                        // the health id key; a token with less than 29 minutes left is stamped 29
                        // minutes before its exp, so the 28-minute reuse above ends at its exp.
                        String currentDate=DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                        Hashtable<String, CheckUserLoginStatusResponse> map = DriefCaseApplication.getPendingRequestMap();

                        CheckUserLoginStatusResponse checkUserLoginStatusResponse=new CheckUserLoginStatusResponse();
                        checkUserLoginStatusResponse.setAccessTokenDtm(currentDate);
                        checkUserLoginStatusResponse.setAccessToken(accessToken);

                        map.put(getHealthId(this), checkUserLoginStatusResponse);

                        // The update receives the cached access token as its ABHA token, with this
                        // method's flags in the same order.
                        new AuthTokenManager(context, (authToken, statusCode, error) ->
                                refreshAbhaTokenAndUpdate(accessToken, showResultOnly, refreshToken,
                                        authToken, statusCode, error))
                                .refreshToken();
                    }
                }
            }else{
                fetchAbhaToken(false, showResultOnly, refreshToken);
            }

        } catch (Exception e) {
            // Any exception, such as a malformed token or a missing exp claim, falls back to
            // fetching a new token.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            fetchAbhaToken(false, showResultOnly, refreshToken);
        }
    }

    /**
     * Below Android O path: forwards the cached access token to updatePhrProfile as the ABHA
     * token.
     */
    private void retryPhrProfileUpdate(String accessToken, boolean showResultOnly, boolean refreshToken,
                                       String authToken, int statusCode, String error) {
        updatePhrProfile(authToken, accessToken, showResultOnly, refreshToken);
    }

    /**
     * From Android O path: receives the still-valid cached access token from checkAbhaSession,
     * which updatePhrProfile sends as the X token.
     */
    private void refreshAbhaTokenAndUpdate(String refreshToken, boolean showResultOnly, boolean refreshTokenFlag,
                                           String authToken, int statusCode, String error) {
        updatePhrProfile(authToken, refreshToken, showResultOnly, refreshTokenFlag);
    }

    /**
     * Asks the ABHA token endpoint for healthId's tokens and picks the next step from the reply.
     * With showResultOnly false it leads to updatePhrProfile, directly or through a regenerate or
     * the login dialog; with it true, as after a finished save, the reply leads towards
     * RegenerateTokenCallback's closing path or a direct return to AbhaDetailsFragment. The other
     * two flags are only passed along in order.
     */
    public void fetchAbhaToken(boolean showResultOnly, boolean passFirstTimeCondition, boolean restartLoginProcess){

        LoaderManager.getInstance().showLoader();
        GetAbhaTokenRequest requestBody = new GetAbhaTokenRequest();
        requestBody.setABHAAddress(healthId);

        // A random id that pairs the request and response log lines of this one call.
        String uniqueId = UUID.randomUUID().toString();
        String key= DriefCaseApplication.mobileNumber+"_"+DateUtils.formatNow("ddMM");
        String requestDate=DateUtils.formatNow("HH:mm:ss");

        try {

            // This call needs no auth token, unlike the others here, so it is sent at once.
            AbhaApiClient.client("").api("").getAbhaToken(requestBody).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable error) {
                    // Only a timeout is logged; any failure hides the loader and ends the flow
                    // with the screen left open.
                    LoaderManager.getInstance().hideLoader();
                    if (error instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", uniqueId,
                                "lambda/AbhaToken/Get", new Gson().toJson(requestBody), requestDate, "", "", ""), key);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {

                    String responseDate=DateUtils.formatNow("HH:mm:ss");

                    LoaderManager.getInstance().hideLoader();

                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", uniqueId,
                            "lambda/AbhaToken/Get", new Gson().toJson(requestBody), requestDate, String.valueOf(response.code()), (String) response.body(), responseDate), key);

                    // A non-success status or an empty body leads nowhere unless showResultOnly is
                    // set, in which case the save is reported done and the screen closes.
                    if(response.isSuccessful()){

                        if(response.body()!=null){
                            try {

                                JSONObject jsonObject=new JSONObject((String)response.body());

                                // Below Android O the token cannot be decoded, so a refresh token
                                // is regenerated whenever present and the login dialog opens
                                // otherwise.
                                if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O){

                                    if(jsonObject.has("ABHARefreshToken")){
                                        refreshAbhaToken(jsonObject, showResultOnly, passFirstTimeCondition, restartLoginProcess);
                                    }else{
                                        requestAbhaLogin(showResultOnly, passFirstTimeCondition, restartLoginProcess);
                                    }

                                }else{
                                    // With showResultOnly set, the token is not decoded. Only a
                                    // present refresh token continues, into
                                    // RegenerateTokenCallback's closing path. With neither key
                                    // nothing more happens then; otherwise the ABHA login opens.
                                    if(jsonObject.has("ABHAToken") && !showResultOnly){

                                        // The JWT payload is the second dot-separated part
                                        String jwtToken=jsonObject.getString("ABHAToken");
                                        String[] parts = jwtToken.split("\\.");
                                        // A malformed token throws here and the catch below opens
                                        // the login dialog.
                                        String decoded = decodeBase64Url(parts[1]);

                                        JSONObject payload = new JSONObject(decoded);
                                        // Only tokens whose system claim is ABHA-A are used; any
                                        // other system opens the login dialog instead.
                                        String abhaSystem=payload.getString("system");

                                        if(!isAbhaAddressType(abhaSystem)){
                                            requestAbhaLogin(false, passFirstTimeCondition, restartLoginProcess);
                                        }else{

                                            long exp = payload.getLong("exp");

                                            // exp is in seconds, hence the division; an expired
                                            // token is regenerated from ABHARefreshToken with
                                            // showResultOnly false so the profile update follows.
                                            if (System.currentTimeMillis() / 1000 > exp) {
                                                refreshAbhaToken(jsonObject, false, passFirstTimeCondition, restartLoginProcess);
                                            }else{

                                                // A token with less than 29 minutes left is stamped 29
                                                // minutes before its exp, so checkAbhaSession's
                                                // 28-minute reuse ends at its exp.
                                                String currentDate=DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                                Hashtable<String, CheckUserLoginStatusResponse> map = DriefCaseApplication.getPendingRequestMap();

                                                CheckUserLoginStatusResponse checkUserLoginStatusResponse=new CheckUserLoginStatusResponse();
                                                checkUserLoginStatusResponse.setAccessTokenDtm(currentDate);
                                                checkUserLoginStatusResponse.setAccessToken(jwtToken);

                                                // Cached under the health id with the adjusted time,
                                                // as checkAbhaSession does.
                                                map.put(getHealthId(AbdmProfileFragment.this), checkUserLoginStatusResponse);

                                                // The fresh ABHA token goes to updatePhrProfile with
                                                // the last two flags in order.
                                                new AuthTokenManager(context, (authToken, statusCode, error) ->
                                                        onTokenReady(jwtToken, passFirstTimeCondition, restartLoginProcess, authToken, statusCode, error))
                                                        .refreshToken();
                                            }
                                        }
                                    }else if(jsonObject.has("ABHARefreshToken")){
                                        refreshAbhaToken(jsonObject, showResultOnly, passFirstTimeCondition, restartLoginProcess);
                                    }else if(!showResultOnly){
                                        // No usable key: the login dialog opens with its first
                                        // flag false so the token it returns is used.
                                        requestAbhaLogin(false, passFirstTimeCondition, restartLoginProcess);
                                    }
                                }

                            } catch (Exception e) {
                                // A parse failure in the body or token opens the login dialog with
                                // the caller's flags; with showResultOnly set, that dialog's token
                                // is not used.
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                requestAbhaLogin(showResultOnly, passFirstTimeCondition, restartLoginProcess);
                            }
                        } else if(showResultOnly){
                            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.abha_profile_updated_successfully));
                            AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
                        }
                    } else if(showResultOnly){
                        ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.abha_profile_updated_successfully));
                        AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
                    }
                }
            });

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Forwards the fetched ABHA token to updatePhrProfile once the auth token arrives.
     */
    private void onTokenReady(String token, boolean showResultOnly, boolean restartLoginProcess,
                              String authToken, int statusCode, String error) {
        updatePhrProfile(authToken, token, showResultOnly, restartLoginProcess);
    }

    /**
     * Sends the PHR profile update built from the form, with accessToken as the call's auth
     * argument and abhaToken as the X token. It refuses when the profile being edited is the
     * signed-in user's own and the date gives an age under 18; error code 0 in the reply leads to
     * sendProfileUpdate, which carries the two flags on.
     */
    public void updatePhrProfile(String accessToken, String abhaToken, boolean showResultOnly, boolean restartLoginProcess) {

        String dobString = "";

        try {

            // The field holds dd-MMM-yyyy text; it is turned into dd-MM-yyyy and split, so
            // 05-Mar-1990 gives 05, 03 and 1990.
            dobString= DateUtils.reformatDate(dateOfBirth.getText().toString().trim(),
                    "dd-MMM-yyyy", "dd-MM-yyyy");

            String[] dobArrays = dobString.split("-");

            this.dayOfBirth = dobArrays[0];
            this.monthOfBirth = dobArrays[1];
            this.yearOfBirth = dobArrays[2];

        } catch (Exception e){
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        // If the date text cannot be read, age stays 0 and so counts as under 18 in the check
        // below.
        int age=0;

        try{

            Date dob = DateUtils.parseDate(dobString, "dd-MM-yyyy");
            age = AppUtils.calculateAge(dob);

        } catch (Exception e){
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        // Only the signed-in user's own profile, where memberId equals the app user id, must be 18
        // or over; other members may be minors.
        if (age < 18 && getArguments().getString("memberId").equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {

            ToastHelper.getInstance().showToast((Activity) context,
                    context.getString(R.string.this_is_parent_account_minor_not_allowed));

        } else {

            LoaderManager.getInstance().showLoader();

            UpdatePHRProfileRequest updateRequest = new UpdatePHRProfileRequest();

            try {
                // abhaToken travels in the body as the X token; the form supplies every other
                // field, with state and district from the last pin lookup.
                updateRequest.setXToken(abhaToken);
                updateRequest.setFirstName(etFirstName.getText().toString().trim());
                updateRequest.setMiddleName(etMiddleName.getText().toString().trim());
                updateRequest.setLastName(etLastName.getText().toString().trim());
                updateRequest.setStateCode(stateCode);
                updateRequest.setStateName(stateName);
                updateRequest.setDistrictName(districtName);
                updateRequest.setDistrictCode(districtCode);
                updateRequest.setPinCode(etPinCode.getText().toString().trim());
                updateRequest.setAddress(etAddress.getText().toString().trim());
                updateRequest.setProfilePhoto(DriefCaseApplication.getSelectedSubscription());

                // Strips one leading zero: 05 becomes 5, while 10 is left alone because its first
                // character is 1.
                if (dayOfBirth.charAt(0) == '0') {
                    dayOfBirth = dayOfBirth.replace("0", "");
                }
                updateRequest.setDayOfBirth(dayOfBirth);

                if (monthOfBirth.charAt(0) == '0') {
                    monthOfBirth = monthOfBirth.replace("0", "");
                }
                updateRequest.setMonthOfBirth(monthOfBirth);
                updateRequest.setYearOfBirth(yearOfBirth);

                // The selected label is turned back into M, F or T from gender_array entries 1 to
                // 3; any other label is sent as it stands.
                String gender = genderSpinner.getSelectedItem().toString();

                if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[1])) {
                    gender = "M";
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[2])) {
                    gender = "F";
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_array)[3])) {
                    gender = "T";
                }

                updateRequest.setGender(gender);

                LoaderManager.getInstance().showLoader();

                AppUtils.logMessage("UpdateAbdmProfileFragment", "UpdatePHRProfile Req: " + new Gson().toJson(updateRequest));
                String key= DriefCaseApplication.mobileNumber+"_"+DateUtils.formatNow("ddMM");
                String requestTime= DateUtils.formatNow("HH:mm:ss");
                // The signed-in mobile number serves as the log id of this request.
                String uniqueId= DriefCaseApplication.getMobileNumber();

                ApiClient2.client("").api("")
                        .updatePhrProfile(accessToken, key, updateRequest)
                        .enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, Throwable error) {

                                LoaderManager.getInstance().hideLoader();

                                // Only a timeout is logged; the loader is hidden and nothing else
                                // happens.
                                if (error instanceof SocketTimeoutException) {
                                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", uniqueId,
                                            "cm/v3/phr/profile/update", new Gson().toJson(updateRequest), requestTime, "", "", ""), key);
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {

                                String responseTime=DateUtils.formatNow("HH:mm:ss");

                                LoaderManager.getInstance().hideLoader();

                                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", uniqueId,
                                        "cm/v3/phr/profile/update", new Gson().toJson(updateRequest), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime), key);

                                AppUtils.logMessage("UpdateAbdmProfileFragment", "UpdatePHRProfile Res: " + (String) response.body());

                                // A non-success status or empty body ends here; a body with an
                                // error code above 0 shows its message and stops, and only code 0
                                // goes on to the app's own profile update.
                                if (response.isSuccessful()) {

                                    if (response.body() != null) {

                                        ErrorModel errorModel = new Gson().fromJson((String) response.body(),
                                                ErrorModel.class);

                                        if(errorModel.getErrorCode() > 0) {

                                            ToastHelper.getInstance().showToast((Activity) context, errorModel.getErrorMessage());

                                        }  else {

                                            sendProfileUpdate(updateRequest, showResultOnly, restartLoginProcess);
                                        }
                                    }

                                }

                            }
                        });

            } catch (Exception e){
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Waits for the auth token, then fetches the member list; MemberListResponseCallback reads
     * fragment and forceRefresh back from this object.
     */
    static class MemberListCallback implements AuthCallback {
        final AbdmProfileFragment fragment;
        final String dateKey;
        final GetMemberListRequest request;
        final boolean forceRefresh;

        MemberListCallback(AbdmProfileFragment fragment, String dateKey, GetMemberListRequest request, boolean forceRefresh) {
            this.fragment = fragment;
            this.dateKey = dateKey;
            this.request = request;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void onTokenReceived(String authToken, int statusCode, String error) {
            ApiClient.client("").api("")
                    .getMemberList(authToken, dateKey, request)
                    .enqueue(new MemberListResponseCallback(this));
        }
    }

    /**
     * Fills state and district from a pin lookup. A failed call or empty body changes nothing, so
     * earlier values stay; an error code or an empty result array clears names and codes and shows
     * a message; otherwise the first entry's present keys overwrite their fields.
     */
    static class PinCodeCallback implements Callback {
        final AbdmProfileFragment fragment;

        PinCodeCallback(AbdmProfileFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            LoaderManager.getInstance().hideLoader();
        }

        @Override
        public void onResponse(Call call, Response response) {
            DateUtils.formatNow("HH:mm:ss");
            LoaderManager.getInstance().hideLoader();
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }

            ErrorModel errorModel = new Gson().fromJson((String) response.body(),
                    ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showToast((Activity) fragment.context,
                        errorModel.getErrorMessage());
                AbdmProfileFragment.setStateName(fragment, "");
                AbdmProfileFragment.setStateCode(fragment, "");
                AbdmProfileFragment.setDistrictName(fragment, "");
                AbdmProfileFragment.setDistrictCode(fragment, "");
                fragment.state.setText(AbdmProfileFragment.getStateName(fragment));
                fragment.district.setText(AbdmProfileFragment.getDistrictName(fragment));
                return;
            }

            try {
                if (errorModel.getResponseData() == null) {
                    return;
                }

                // The response data is a JSON array string; only its first entry is used.
                JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.has("StateName")) {
                        AbdmProfileFragment.setStateName(fragment, jsonObject.getString("StateName"));
                        fragment.state.setText(AbdmProfileFragment.getStateName(fragment));
                    }

                    if (jsonObject.has("DistrictName")) {
                        AbdmProfileFragment.setDistrictName(fragment, jsonObject.getString("DistrictName"));
                        fragment.district.setText(AbdmProfileFragment.getDistrictName(fragment));
                    }
                    if (jsonObject.has("StateCode")) {
                        AbdmProfileFragment.setStateCode(fragment, jsonObject.getString("StateCode"));
                    }
                    if (jsonObject.has("DistrictCode")) {
                        AbdmProfileFragment.setDistrictCode(fragment, jsonObject.getString("DistrictCode"));
                    }
                    return;
                }

                // An empty array means the pin matched nothing, so the stale names and codes are
                // cleared and Save stays blocked.
                ToastHelper.getInstance().showToast((Activity) fragment.context,
                        fragment.context.getString(R.string.Please_enter_valid_6_digit_pin_code));
                AbdmProfileFragment.setStateName(fragment, "");
                AbdmProfileFragment.setStateCode(fragment, "");
                AbdmProfileFragment.setDistrictName(fragment, "");
                AbdmProfileFragment.setDistrictCode(fragment, "");
                fragment.state.setText(AbdmProfileFragment.getStateName(fragment));
                fragment.district.setText(AbdmProfileFragment.getDistrictName(fragment));
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Handles the app's own profile update. On success it clears the cached member name, deletes
     * the app's text files, updates the stored pin when the edited member is the signed-in user,
     * and calls fetchAbhaToken with its first flag set for the closing path; a non-success status
     * stops after the log and loader.
     */
    static class ProfileUpdateCallback implements Callback {
        final AbdmProfileFragment fragment;
        final String userKey;
        final UpdatePHRProfileRequest request;
        final String timestamp;
        final String logFileName;
        final boolean skipRefresh;
        final boolean isRetry;

        ProfileUpdateCallback(AbdmProfileFragment fragment, String userKey, UpdatePHRProfileRequest request,
                              String timestamp, String logFileName, boolean skipRefresh, boolean isRetry) {
            this.fragment = fragment;
            this.userKey = userKey;
            this.request = request;
            this.timestamp = timestamp;
            this.logFileName = logFileName;
            this.skipRefresh = skipRefresh;
            this.isRetry = isRetry;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userKey,
                        "cm/v3/phr/profile/update", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
            }
            LoaderManager.getInstance().hideLoader();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String responseTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userKey,
                    "cm/update/user/profile", new Gson().toJson(request), timestamp,
                    String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

            LoaderManager.getInstance().hideLoader();
            if (response.isSuccessful()) {
                DriefCaseApplication.setMemberFullName("");
                AppUtils.deleteTextFiles(fragment.context);
                if (fragment.getArguments().getString("memberId")
                        .equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    DriefCaseApplication.setMainUserPin(request.getPinCode());
                }
                // skipRefresh and isRetry stay in order as the last two flags; isRetry true makes
                // RegenerateTokenCallback's close show the success toast.
                fragment.fetchAbhaToken(true, skipRefresh, isRetry);
            }

        }
    }

    /**
     * Handles the refresh-token regenerate. A new token is cached under the health id with the
     * current time; without showResult it goes on to updatePhrProfile, and with showResult the
     * flow ends in the closing path, which deletes the health id's text file and returns to
     * AbhaDetailsFragment, toasting only when isRetry is set.
     */
    static class RegenerateTokenCallback implements Callback {
        final AbdmProfileFragment fragment;
        final String userKey;
        final RegenerateAbhaTokenRequest request;
        final String timestamp;
        final String logFileName;
        final boolean showResult;
        final boolean skipRefresh;
        final boolean isRetry;

        RegenerateTokenCallback(AbdmProfileFragment fragment, String userKey, RegenerateAbhaTokenRequest request,
                                String timestamp, String logFileName, boolean showResult, boolean skipRefresh,
                                boolean isRetry) {
            this.fragment = fragment;
            this.userKey = userKey;
            this.request = request;
            this.timestamp = timestamp;
            this.logFileName = logFileName;
            this.showResult = showResult;
            this.skipRefresh = skipRefresh;
            this.isRetry = isRetry;
        }

        /**
         * Receives the flags already in updatePhrProfile's order: skipRefreshFlag as
         * showResultOnly and retryFlag as restartLoginProcess.
         */
        private void onTokenReady(String token, boolean skipRefreshFlag, boolean retryFlag,
                                  String authToken, int statusCode, String error) {
            fragment.updatePhrProfile(authToken, token, skipRefreshFlag, retryFlag);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userKey,
                        "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
            }
            // A failed call removes the file. When the profile was already saved, the screen then
            // closes with the success message.
            AppUtils.deleteFile(fragment.context, AbdmProfileFragment.getHealthId(fragment) + ".txt");
            LoaderManager.getInstance().hideLoader();
            if (showResult) {
                ToastHelper.getInstance().showToast((Activity) fragment.context,
                        fragment.context.getString(R.string.abha_profile_updated_successfully));
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            String responseTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userKey,
                    "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), timestamp,
                    String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

            LoaderManager.getInstance().hideLoader();
            if (response.isSuccessful()) {
                AppUtils.logMessage("QRScannerActivity", "Regenerate abha token response: " + response.body());
                if (response.body() != null) {
                    ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    // Only error code 0 is read; a non-success status, empty body or error code
                    // above 0 goes straight to the closing check below.
                    if (errorModel.getErrorCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                            if (jsonObject.has("token")) {
                                String token = jsonObject.getString("token");
                                String currentDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable<String, CheckUserLoginStatusResponse> map = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                                checkUserLoginStatusResponse.setAccessTokenDtm(currentDate);
                                checkUserLoginStatusResponse.setAccessToken(token);
                                map.put(AbdmProfileFragment.getHealthId(fragment), checkUserLoginStatusResponse);
                                // Without showResult the new token updates the profile and the
                                // method returns before the closing path.
                                if (!showResult) {
                                    new AuthTokenManager(fragment.context, (authToken, statusCode, error) ->
                                            onTokenReady(token, skipRefresh, isRetry, authToken, statusCode, error))
                                            .refreshToken();
                                    return;
                                }
                            } else {
                                // No token in the data: the login dialog opens; with showResult
                                // set its token is not used and the flow still falls through to
                                // the close below.
                                AbdmProfileFragment.retryAbhaLogin(fragment, showResult, skipRefresh, isRetry);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            AbdmProfileFragment.retryAbhaLogin(fragment, showResult, skipRefresh, isRetry);
                        }
                    }
                }
            }

            // Closing path, reached with showResult set whatever the response held.
            if (showResult) {
                if (isRetry) {
                    ToastHelper.getInstance().showToast((Activity) fragment.context,
                            fragment.context.getString(R.string.abha_profile_updated_successfully));
                }
                // The health id's text file is removed on this close, as in onFailure.
                AppUtils.deleteFile(fragment.context, AbdmProfileFragment.getHealthId(fragment) + ".txt");
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            }
        }
    }

    /**
     * Handles the OTP check for the new mobile number. A success closes the sheet, shows the
     * server message and resumes the save; an error whose message mentions no invalid OTP also
     * closes the sheet and resumes the save; a non-success status leaves everything as it is.
     */
    static class VerifyOtpCallback implements Callback {
        final AbdmProfileFragment fragment;
        final String userKey;
        final UpdateMobileNumberVerifyRequest request;
        final String timestamp;
        final String logFileName;

        VerifyOtpCallback(AbdmProfileFragment fragment, String userKey, UpdateMobileNumberVerifyRequest request,
                          String timestamp, String logFileName) {
            this.fragment = fragment;
            this.userKey = userKey;
            this.request = request;
            this.timestamp = timestamp;
            this.logFileName = logFileName;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // A failed call only hides the loader and logs, leaving the sheet open for another
            // try.
            LoaderManager.getInstance().hideLoader();
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userKey,
                    "cm/v3/phr/profile/updatemobile/verifyOTP", new Gson().toJson(request), timestamp, "", "", ""), logFileName);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String responseTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userKey,
                    "cm/v3/phr/profile/updatemobile/verifyOTP", new Gson().toJson(request), timestamp,
                    String.valueOf(response.code()), (String) response.body(), responseTime), logFileName);

            LoaderManager.getInstance().hideLoader();
            if (!response.isSuccessful()) {
                return;
            }

            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            try {
                if (errorModel.getErrorCode() > 0) {
                    String message = errorModel.getErrorMessage();
                    ToastHelper.getInstance().showToast((Activity) fragment.context, message);
                    // Keep the sheet open so the user can re-enter a wrong OTP
                    if (!message.contains("invalid") && !message.contains("Invalid") && !message.contains("otp") && !message.contains("OTP")) {
                        if (AbdmProfileFragment.getOtpSheet(fragment) != null) {
                            AbdmProfileFragment.getOtpSheet(fragment).dismiss();
                        }
                        AbdmProfileFragment.saveProfileChanges(fragment, false);
                    }
                } else {
                    if (AbdmProfileFragment.getOtpSheet(fragment) != null) {
                        AbdmProfileFragment.getOtpSheet(fragment).dismiss();
                    }
                    // The success data must carry a message key; without it the exception skips
                    // the save after the sheet has already closed.
                    JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                    ToastHelper.getInstance().showToast((Activity) fragment.context, jsonObject.getString("message"));
                    AbdmProfileFragment.saveProfileChanges(fragment, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
