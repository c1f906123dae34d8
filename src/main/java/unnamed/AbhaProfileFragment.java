/*
 * Shows one user's ABHA profile and manages the ABHA token that the profile calls need.
 * onCreateView reads the ABHA address and number from the arguments and calls fetchAbhaToken. That
 * token is then used as it is, refreshed through requestRegenerateToken and
 * TokenRegenerateCallback, or replaced by an OTP login from startAuthFlow. Each accepted token is
 * cached in DriefCaseApplication's pending-request map under healthIdAddress with a "dd-MM-yyyy
 * HH:mm" stamp, and ProfilePresenterImpl then loads the profile and patient info. The consent-PIN
 * action and onResume read that stamp to reuse the cached token or fetch a new one, and
 * loginInProgress carries a PIN request across a token fetch.
 */
package unnamed;

import unnamed.TokenRegenerateCallback.AbhaProfileListener;
import apps.driefcase.com.model.CreateConsentPinRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaProfileRequest;

import com.google.gson.Gson;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.ChangeConsentPinActivity;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.V3PhrProfileResponse;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment fills two listener roles. ProfilePresenterImpl reports profile, patient-info and
 * PIN results through AbhaProfileListener. onAuthTokenReceived and onOtpCancelled receive OTP
 * login results, and each OtpDialog opened by startAuthFlow is given this fragment.
 */
public class AbhaProfileFragment extends Fragment implements AbhaProfileListener, AbhaLoadListener {
    /**
     * Built in onCreateView with this fragment as its listener. The token handlers call
     * fetchProfile on it, so it must exist before fetchAbhaToken's callbacks run, which holds
     * because it is created first.
     */
    ProfilePresenter presenter;
    /**
     * Set in onAttach and again in onCreateView. The toast calls cast it to Activity, so it has to
     * be the hosting activity.
     */
    Context context;
    TextView tvName, tvGender, tvDob, tvAbhaNumber, tvChangeConsentPin, tvAddress, tvAbhaAddress, abhaTitleTxt;
    CardView cvEditProfile;
    /**
     * Null until the first onProfileLoaded. While it is null, openQrScanner does nothing and
     * openProfileDetails only shows a toast. onResume re-renders it when the screen is shown
     * again.
     */
    V3PhrProfileResponse v3PhrProfileResponse;
    Dialog consentPinDialog;
    HashMap hashMap = new HashMap();
    /**
     * Key for this user's entry in the pending-request map. It is also sent as the ABHA address in
     * the token request and shown in the title and address fields.
     */
    String healthIdAddress = "";
    private String healthIdNumber = "";
    /**
     * Last token this fragment accepted; empty until one arrives. It is passed on as "xAuthToken"
     * to the QR scanner and to the profile-details screen.
     */
    String accessToken = "";
    Dialog loginDialog;
    /**
     * Holds the most recent OtpDialog so that handleActivityResult can pass it an SMS message.
     * Each startAuthFlow call replaces it.
     */
    private OtpDialog otpReceiver;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertap;
    /**
     * Set in onPause and cleared in onResume, so the token re-check in onResume runs only when the
     * user returns to this screen. On first display onCreateView has already called
     * fetchAbhaToken.
     */
    private boolean resumed = false;
    /**
     * True while a consent-PIN action is waiting for a token. onAuthTokenReceived and
     * saveAccessToken check it, clear it, and open the PIN flow instead of loading the profile.
     */
    boolean loginInProgress = false;
    /**
     * Chooses between ChangeConsentPinActivity and the create-PIN dialog. It starts from the
     * "isUserHasConsentPin" argument, is replaced by the server value in onPatientInfoLoaded, and
     * becomes true after onConsentPinCreated.
     */
    boolean isUserHasConcentPin = false;
    private String requestFromPreviousFragment = "";
    private boolean isKycVerified = false;

    private static final String[] permissions = {Manifest.permission.CAMERA};
    /**
     * Matched in onRequestPermissionsResult to recognise the camera request made by
     * checkCameraPermission.
     */
    final int REQUEST_CODE = 201;

    String name = "";
    String accountNumberAbha = "";
    String healthIdAbha = "";
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getContext();
        AppConstants.applyAppLocale(context);
        View abdmUserProfileLayout = inflater.inflate(R.layout.my_abdm_profile, container, false);
        DriefCaseApplication.setHostContext(getContext());
        // Applying fonts is wrapped so that a failure while walking the layout is only logged and
        // the screen still builds.
        try {
            ViewGroup viewGroup = abdmUserProfileLayout.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(viewGroup);
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        tvAbhaNumber = abdmUserProfileLayout.findViewById(R.id.tvAbhaNumberValue);
        tvAbhaAddress = abdmUserProfileLayout.findViewById(R.id.tvAbhaAddressValue);
        tvChangeConsentPin = abdmUserProfileLayout.findViewById(R.id.tvChangeConsentPin);
        TextView tvMyLocker = abdmUserProfileLayout.findViewById(R.id.tvMyLocker);
        CardView cvScanQr = abdmUserProfileLayout.findViewById(R.id.cvScanQr);

        tvName = abdmUserProfileLayout.findViewById(R.id.tvNameValue);
        tvGender = abdmUserProfileLayout.findViewById(R.id.tvGenderValue);
        tvDob = abdmUserProfileLayout.findViewById(R.id.tvDobValue);
        tvAddress = abdmUserProfileLayout.findViewById(R.id.tvAddressValue);
        cvEditProfile = abdmUserProfileLayout.findViewById(R.id.cvEditProfile);
        analytics = FirebaseAnalytics.getInstance(context);
        clevertap = CleverTapAPI.getDefaultInstance(context);

        ImageView ivBack = abdmUserProfileLayout.findViewById(R.id.backBtn);
        abhaTitleTxt = abdmUserProfileLayout.findViewById(R.id.tvAbhaTitle);
        TextView tvMyProfile = abdmUserProfileLayout.findViewById(R.id.tvMyProfile);
        tvMyProfile.setTypeface(DriefCaseApplication.getBoldTypeface());

        presenter = new ProfilePresenterImpl(getContext(), this);

        // Without arguments both ABHA fields stay empty strings. The PIN label shown here is
        // provisional: onPatientInfoLoaded later sets its text and visibility from the server, and
        // the document-upload switch hides it in both places.
        if (getArguments() != null) {
            healthIdAddress = getArguments().getString("healthId");
            healthIdNumber = getArguments().getString("healthIdNumber");

            isUserHasConcentPin = getArguments().getBoolean("isUserHasConsentPin");
            if (isUserHasConcentPin) {
                tvChangeConsentPin.setText(getString(R.string.change_consent_pin));
                tvChangeConsentPin.setVisibility(View.VISIBLE);
            }
            if (!DriefCaseApplication.isDocumentUploadEnabled()) {
                tvChangeConsentPin.setVisibility(View.GONE);
            }
        }
        abhaTitleTxt.setText(healthIdAddress);
        tvAbhaNumber.setText(healthIdNumber);
        tvAbhaAddress.setText(healthIdAddress);
        ivBack.setOnClickListener(v -> onBackClick(v));

        cvScanQr.setOnClickListener(v -> onQrScanClick(v));

        tvChangeConsentPin.setOnClickListener(v -> onConsentPinClick(v));

        tvMyLocker.setOnClickListener(v -> onLockerClick(v));

        // Starts the token chain each time the view is created. The profile fields are filled only
        // after that chain produces a token and the presenter reports back.
        fetchAbhaToken();

        return abdmUserProfileLayout;
    }

    private void onBackClick(View v) {
        goBack();
    }

    private void onQrScanClick(View v) {
        analytics.logEvent("abha_profile_qrscanner_clicked", new Bundle());
        clevertap.pushEvent("Abha Profile QR Scanner Clicked");
        DriefCaseApplication.setUserIdentifier(healthIdAddress);
        checkCameraPermission();
    }

    /**
     * Uses the cached token stamp to decide the path. A fresh stamp opens the PIN flow now. A
     * stale one sets loginInProgress and fetches a token, so the token handler opens the PIN flow
     * once the token arrives.
     */
    private void onConsentPinClick(View v) {
        try {
            if (DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse) (DriefCaseApplication.getPendingRequestMap().get(healthIdAddress))).getAccessTokenDtm(), "dd-MM-yyyy HH:mm"))) {
                loginInProgress = false;
                if (isUserHasConcentPin) {
                    Intent intent = new Intent(context, ChangeConsentPinActivity.class);
                    intent.putExtra("healthId", healthIdAddress);
                    startActivity(intent);
                } else {
                    showConsentPinDialog();
                }
            } else {
                loginInProgress = true;
                fetchAbhaToken();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // With no cached entry the cast value is null and the lookup above throws, and only
            // that case triggers a fetch here. loginInProgress is set on this path, so the new
            // token continues into the PIN flow.
            if ((DriefCaseApplication.getPendingRequestMap().get(healthIdAddress)) == null) {
                loginInProgress = true;
                fetchAbhaToken();
            }
        }
    }

    private void onLockerClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("healthId", healthIdAddress);
        Fragment fragment = new UserLockersFragment();
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    /**
     * Falls back to the navigation activity's initial fragment when there is no activity or
     * onBackPressed throws. It returns true after either path.
     */
    public boolean goBack() {
        try {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            } else {
                AppNavigationActivity.getInstance().showInitialFragment();
            }
        } catch (Exception e) {
            AppNavigationActivity.getInstance().showInitialFragment();
        }
        return true;
    }

    /**
     * Builds a new dialog on each call and keeps it in consentPinDialog, which onConsentPinCreated
     * and the Cancel button dismiss. Submit runs validateAndSubmitPin with the two fields.
     */
    public void showConsentPinDialog() {
        consentPinDialog = new Dialog(context);
        consentPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentPinDialog.setContentView(R.layout.consent_pin_layout);
        consentPinDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        ViewGroup parentViewGroup = consentPinDialog.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentViewGroup);
        TextView tvCreatePin = consentPinDialog.findViewById(R.id.tvCreatePin);
        TextView tvConfirmPin = consentPinDialog.findViewById(R.id.tvConfirmPin);
        TextView tvCancel = consentPinDialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = consentPinDialog.findViewById(R.id.tvSubmit);
        EditText etCreatePin = consentPinDialog.findViewById(R.id.etCreateConsentPin);
        EditText etConfirmPin = consentPinDialog.findViewById(R.id.etConfirmConsentPin);

        tvCancel.setOnClickListener(v -> dismissConsentDialog(v));

        tvSubmit.setOnClickListener(v -> validateAndSubmitPin(etCreatePin, etConfirmPin, v));

        // The window attributes are copied and then widened to MATCH_PARENT, so the dialog covers
        // the whole screen behind the translucent background set above.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = consentPinDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        consentPinDialog.show();
    }

    private void dismissConsentDialog(View v) {
        consentPinDialog.dismiss();
    }

    /**
     * The checks run in order and the first failure shows a toast and stops. Emptiness and
     * equality use trimmed text, while the four-character checks use the raw text. For example,
     * "1234" and "1243" pass every length check and are rejected only by the final match.
     */
    private void validateAndSubmitPin(EditText etCreatePin, EditText etConfirmPin, View v) {
        if (etCreatePin.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_create_pin));
        } else if (etConfirmPin.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_confirm_pin));
        } else if (etCreatePin.getText().toString().length() != 4) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_4_digit_create_pin));
        } else if (etConfirmPin.getText().toString().length() != 4) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.Please_enter_valid_4_digit_confirm_pin));
        } else if (!etCreatePin.getText().toString().trim().equals(etConfirmPin.getText().toString().trim())) {
            ToastHelper.getInstance().show((Activity) context, "Create pin and Confirm pin not match");
        } else {
            String pin = etCreatePin.getText().toString().trim();
            AppUtils.logMessage("ABDMUserProfileFragment", "verifyConsentPin");
            // The presenter sends this PIN with the token it stored at its last fetchProfile call.
            // The result returns through onConsentPinCreated or a server-message toast.
            presenter.createConsentPin(pin);
        }
    }

    /**
     * Needs a loaded profile; before onProfileLoaded it returns without doing anything. Exceptions
     * while building or starting the intent are logged and the scanner is not opened.
     */
    public void openQrScanner() {
        if (v3PhrProfileResponse != null) {
            try {
                Intent intent = new Intent(context, QRScannerActivity.class);
                intent.putExtra("name", v3PhrProfileResponse.getName());
                intent.putExtra("healthId", healthIdAddress);
                intent.putExtra("healthIdNumber", v3PhrProfileResponse.getABHANumber());
                intent.putExtra("districtCode", v3PhrProfileResponse.getDistrictCode());
                intent.putExtra("stateCode", v3PhrProfileResponse.getStateCode());
                intent.putExtra("pincode", v3PhrProfileResponse.getPincode());
                intent.putExtra("birthYear", v3PhrProfileResponse.getYearOfBirth());
                intent.putExtra("birthMonth", v3PhrProfileResponse.getMonthOfBirth());
                intent.putExtra("birthDay", v3PhrProfileResponse.getDayOfBirth());
                intent.putExtra("mobileNumber", v3PhrProfileResponse.getMobile());
                intent.putExtra("firstName", v3PhrProfileResponse.getFirstName());
                intent.putExtra("lastName", v3PhrProfileResponse.getLastName());
                intent.putExtra("memberId", DriefCaseApplication.getAppUserId());
                intent.putExtra("ShareProfile", false);
                // Passes through this fragment's own "scanQRCodeRequestFromDashboard" argument, or
                // false when there are no arguments.
                intent.putExtra("scanQRCodeRequestFromDashboard", getArguments() != null ? getArguments().getBoolean("scanQRCodeRequestFromDashboard", false) : false);

                try {
                    // If no token has been accepted in this fragment yet, the cached token for
                    // this ABHA address is used. A failure here is logged and the scanner still
                    // opens with whatever accessToken holds.
                    if (accessToken.isEmpty() && DriefCaseApplication.getPendingRequestMap().get(healthIdAddress) != null) {
                        accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthIdAddress)).getAccessToken();
                    }
                    intent.putExtra("xAuthToken", accessToken);
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }
                intent.putExtra("isLaunchedFromAbhaProfile", true);
                startActivity(intent);
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Passes the loaded profile, the current token and the KYC flag from loadProfile to
     * AbdmProfileFragment.
     */
    public void openProfileDetails() {
        if (v3PhrProfileResponse != null) {
            Fragment fragment = new AbdmProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", v3PhrProfileResponse.getName());
            bundle.putString("xAuthToken", accessToken);
            bundle.putString("healthId", healthIdAddress);
            bundle.putString("gender", v3PhrProfileResponse.getGender());
            bundle.putString("districtCode", v3PhrProfileResponse.getDistrictCode());
            bundle.putString("stateCode", v3PhrProfileResponse.getStateCode());
            bundle.putString("pincode", v3PhrProfileResponse.getPincode());
            bundle.putString("birthYear", v3PhrProfileResponse.getYearOfBirth());
            bundle.putString("birthMonth", v3PhrProfileResponse.getMonthOfBirth());
            bundle.putString("birthDay", v3PhrProfileResponse.getDayOfBirth());
            bundle.putString("mobileNumber", v3PhrProfileResponse.getMobile());
            bundle.putString("firstName", v3PhrProfileResponse.getFirstName());
            bundle.putString("middleName", v3PhrProfileResponse.getMiddleName());
            bundle.putString("lastName", v3PhrProfileResponse.getLastName());
            bundle.putString("memberId", DriefCaseApplication.getTrackingId());
            bundle.putString("address", v3PhrProfileResponse.getAddress());
            bundle.putBoolean("isKycVerified", isKycVerified);
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        } else {
            ToastHelper.getInstance().show((Activity) context, context.getString(R.string.Users_ABHA_profile_not_found));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Not a framework override; it only acts when a caller forwards the activity result. For
     * request code 1002 with data, the SMS message extra goes to the open OtpDialog, and it is
     * dropped if no dialog has been opened.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1002) {
            if ((data != null)) {
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if (otpReceiver != null)
                    otpReceiver.onOtpReceived(message);
            }
        }
    }

    /**
     * Receives the token from the OTP login. A blank token is ignored. Otherwise the token is
     * cached with the current minute as its stamp, and this method either continues a waiting PIN
     * request or loads the profile.
     */
    @Override
    public void onAuthTokenReceived(String accessToken) {
        if (!accessToken.trim().isEmpty()) {

            this.accessToken = accessToken;
            String currentDate = DateUtils.formatNow("dd-MM-yyyy HH:mm");
            Hashtable tMap = DriefCaseApplication.getPendingRequestMap();
            CheckUserLoginStatusResponse loginResponse = new CheckUserLoginStatusResponse();
            loginResponse.setAccessTokenDtm(currentDate);
            loginResponse.setAccessToken(accessToken);
            tMap.put(healthIdAddress, loginResponse);

            if (loginInProgress) {
                loginInProgress = false;
                if (isUserHasConcentPin) {
                    Intent intent = new Intent(context, ChangeConsentPinActivity.class);
                    intent.putExtra("healthId", healthIdAddress);
                    startActivity(intent);
                } else {
                    showConsentPinDialog();
                }
            } else {
                // java.util.Base64 is available only from API 26 (Android O), so below O the token
                // is used without being inspected. From O on, only a token whose payload "system"
                // is "ABHA-A" loads the profile; any other token is still cached but loads
                // nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    presenter.fetchProfile(accessToken);
                } else {
                    if (isPhrToken(accessToken)) {

                        presenter.fetchProfile(accessToken);
                    }
                }
            }
        }
    }

    @Override
    public void onPatientInfoLoaded(PatientInfoResponse patientInfoResponse) {
        // The server's hasTransactionPin value replaces whatever the arguments said, for both the
        // label text and the PIN route taken on the next click.
        if (!patientInfoResponse.isHasTransactionPin()) {
            tvChangeConsentPin.setText(getString(R.string.create_consent_pin));
            isUserHasConcentPin = false;
        } else {
            tvChangeConsentPin.setText(getResources().getString(R.string.change_consent_pin));
            isUserHasConcentPin = true;
        }
        if (DriefCaseApplication.isDocumentUploadEnabled()) {
            tvChangeConsentPin.setVisibility(View.VISIBLE);
        } else {
            tvChangeConsentPin.setVisibility(View.GONE);
        }
        String userName = "";
        AppUtils.logMessage("ABDMUserProfileFragment", "tvName.getText(): " + tvName.getText().toString().trim());
        // The name is rebuilt only when the displayed name contains "null", for example after
        // loadProfile showed a null name. With first "Ravi" and last null the label becomes ":
        // Ravi". With first null and last "Rao" it becomes ":  Rao", because a space is added
        // before the last name.
        if (tvName != null && tvName.getText().toString().trim().contains("null")) {
            if (patientInfoResponse.getName() != null) {
                if (patientInfoResponse.getName().getFirst() != null) {
                    userName = patientInfoResponse.getName().getFirst();
                }
                if (patientInfoResponse.getName().getLast() != null) {
                    userName = userName + " " + patientInfoResponse.getName().getLast();
                }
                AppUtils.logMessage("ABDMUserProfileFragment", "name: " + userName);
                tvName.setText(": " + userName);
            }
        }
    }

    /**
     * Fills the profile fields from the server profile. The ABHA number and address shown come
     * from the arguments, not from the response.
     */
    private void loadProfile(V3PhrProfileResponse v3PhrProfileResponse) {
        String gender = v3PhrProfileResponse.getGender();
        // Only the single letters M, F and T, matched ignoring case and spaces, are expanded. Any
        // other value is shown as it arrived.
        if (gender.trim().equalsIgnoreCase("M")) {
            gender = "Male";
        } else if (gender.trim().equalsIgnoreCase("F")) {
            gender = "Female";
        } else if (gender.trim().equalsIgnoreCase("T")) {
            gender = "Transgender";
        }

        isKycVerified = v3PhrProfileResponse.kycVerified;
        tvAbhaNumber.setText(healthIdNumber);
        tvAbhaAddress.setText(healthIdAddress);
        tvName.setText(v3PhrProfileResponse.getName());
        tvGender.setText(gender);
        String dob = v3PhrProfileResponse.getYearOfBirth();
        // With a day present, the date is built as dd-MM-yyyy and reformatted. Day "5", month "3"
        // and year "1990" become "05-03-1990" and then "05-Mar-1990" in an English locale. If
        // reformatting throws, the dd-MM-yyyy form is kept. Without a day, only the year is shown.
        if (v3PhrProfileResponse.getDayOfBirth() != null && !v3PhrProfileResponse.getDayOfBirth().isEmpty() && !v3PhrProfileResponse.getDayOfBirth().equalsIgnoreCase("null")) {
            String day = v3PhrProfileResponse.getDayOfBirth();
            String month = v3PhrProfileResponse.getMonthOfBirth();
            String year = v3PhrProfileResponse.getYearOfBirth();
            day = day.trim().length() != 2 ? "0" + day : day;
            month = month.trim().length() != 2 ? "0" + month : month;
            dob = day + "-" + month + "-" + year;
            AppUtils.logMessage("ABDMUserProfileFragment", "Here DOB: " + dob);
            try {
                dob = DateUtils.reformatDate(dob, "dd-MM-yyyy", "dd-MMM-yyyy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppUtils.logMessage("ABDMUserProfileFragment", "DOB: " + dob);
        tvDob.setText(dob);
        // When the address is null, empty or "null", "district,state" is shown. When both parts
        // are null or both are empty, " NA" is shown. If exactly one part is null, its isEmpty
        // call throws and the catch shows " NA". A district "" with state "Goa" shows ",Goa".
        String address = " NA";
        try {
            if (v3PhrProfileResponse.getAddress() == null) {
                if (v3PhrProfileResponse.getDistrictName() == null && v3PhrProfileResponse.getStateName() == null) {
                    address = " NA";
                    tvAddress.setText(address);
                } else if (v3PhrProfileResponse.getDistrictName().isEmpty() && v3PhrProfileResponse.getStateName().isEmpty()) {
                    address = " NA";
                    tvAddress.setText(address);
                } else {
                    address = v3PhrProfileResponse.getDistrictName() + "," + v3PhrProfileResponse.getStateName();
                    tvAddress.setText(address);
                }
            } else if (v3PhrProfileResponse.getAddress().isEmpty() || v3PhrProfileResponse.getAddress().equalsIgnoreCase("null")) {
                if (v3PhrProfileResponse.getDistrictName() == null && v3PhrProfileResponse.getStateName() == null) {
                    address = " NA";
                    tvAddress.setText(address);
                } else if (v3PhrProfileResponse.getDistrictName().isEmpty() && v3PhrProfileResponse.getStateName().isEmpty()) {
                    address = " NA";
                    tvAddress.setText(address);
                } else {
                    address = v3PhrProfileResponse.getDistrictName() + "," + v3PhrProfileResponse.getStateName();
                    tvAddress.setText(address);
                }
            } else {
                address = v3PhrProfileResponse.getAddress();
                tvAddress.setText(address);
            }
        } catch (Exception e) {
            tvAddress.setText(address);
        }
    }

    private void onEditProfileClick(View v) {
        openProfileDetails();
    }

    /**
     * A value of 0 is PackageManager.PERMISSION_GRANTED, so any other value starts a permission
     * request. onRequestPermissionsResult opens the scanner if access is then granted.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), permissions[0]) != 0) {
            ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_CODE);
        } else {
            openQrScanner();
        }
    }

    @Override
    public void onOtpCancelled(String otp) {
    }

    /**
     * Reads the "system" claim from the JWT payload. Any failure returns false, including a token
     * with no dot, bad Base64, invalid JSON or a missing claim, so such a token never loads the
     * profile from onAuthTokenReceived.
     */
    private boolean isPhrToken(String token) {
        JSONObject payloadObject;
        try {
            // The JWT payload is the second dot-separated segment
            String[] splitToken = token.split("\\.");
            String eachString = splitToken[1];
            String decodedJsonStringUsername = new String(Base64.getUrlDecoder().decode(eachString));
            payloadObject = new JSONObject(decodedJsonStringUsername);
            String typ = payloadObject.getString("system");
            AppUtils.logMessage("MyAbhaProfileFragment", "isPhrToken: " + typ);
            if (typ.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Asks the token service for this ABHA address's stored token. The callback decides whether
     * that token is used, refreshed or replaced by OTP login. Every unsuccessful outcome,
     * including a failed call, a non-2xx response, a null body or a parse error, ends in
     * startAuthFlow.
     */
    public void fetchAbhaToken() {
        GetAbhaTokenRequest getAbhaTokenRequest = new GetAbhaTokenRequest();
        getAbhaTokenRequest.setABHAAddress(healthIdAddress);
        // The message id, transaction id and request time only label the log lines written in the
        // callbacks.
        String messageId = UUID.randomUUID().toString();
        String transactionId = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        String requestTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.getClient("").getLambdaService("").getAbhaToken(getAbhaTokenRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String response_timestamp = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", messageId, "lambda/AbhaToken/Get", new Gson().toJson(getAbhaTokenRequest), requestTime, String.valueOf(response.code()), (String) response.body(), response_timestamp), transactionId);
                    if (response.isSuccessful()) {
                        try {
                            if (response.body() != null) {
                                JSONObject jsonObject = new JSONObject((String) response.body());
                                // The payload can only be decoded from API 26 on, because
                                // java.util.Base64 needs Android O. Older devices take the
                                // refresh-token branch below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if (jsonObject.has("ABHAToken")) {

                                        String accessToken = jsonObject.getString("ABHAToken");

                                        // The second dot-separated segment is the JWT payload. A
                                        // token without one throws here, and the catch below falls
                                        // through to startAuthFlow.
                                        String[] splitTokenForXauth = accessToken.split("\\.");
                                        String eachStringForXauth = splitTokenForXauth[1];
                                        String decodedJsonStringXauth = decodeTokenSystem(eachStringForXauth);
                                        JSONObject payloadObjectXauth = new JSONObject(decodedJsonStringXauth);
                                        String systemXauth = payloadObjectXauth.getString("system");

                                        if (!isPhrSystem(systemXauth)) {
                                            startAuthFlow();
                                            return;
                                        }

                                        // exp is in epoch seconds, so it is compared with the
                                        // current time divided by 1000. An expired token is
                                        // refreshed instead of used.
                                        long exp = payloadObjectXauth.getLong("exp");

                                        if (System.currentTimeMillis() / 1000 > exp) {
                                            //refresh token
                                            requestRegenerateToken(jsonObject);
                                            return;
                                        }
                                        // The cached token is reused while its stamp is at most
                                        // 28 whole minutes old, so a token with less than 29
                                        // minutes left is stamped 29 minutes before its exp.
                                        String currentDate = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                        // For example, with exp 10 minutes away, exp minus 1740
                                        // seconds is 19 minutes ago, so the stamp reads 19 minutes
                                        // old. With an hour left, the stamp is the current minute.
                                        Hashtable tMap = DriefCaseApplication.getPendingRequestMap();
                                        CheckUserLoginStatusResponse loginResponse = new CheckUserLoginStatusResponse();
                                        loginResponse.setAccessTokenDtm(currentDate);
                                        loginResponse.setAccessToken(accessToken);
                                        tMap.put(healthIdAddress, loginResponse);
                                        // saveAccessToken keeps this stamp for the same token and
                                        // then loads the profile or resumes the PIN flow.
                                        saveAccessToken(accessToken);
                                        return;
                                    }
                                    startAuthFlow();
                                    return;
                                } else {
                                    // Below O the stored token cannot be inspected, so a refresh
                                    // token is regenerated whenever one is present.
                                    if (jsonObject.has("ABHARefreshToken")) {
                                        requestRegenerateToken(jsonObject);
                                        return;
                                    } else {
                                        startAuthFlow();
                                        return;
                                    }
                                }
                            }
                            startAuthFlow();
                            return;

                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }

                    }

                    startAuthFlow();
                    return;
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts are logged, but every failure opens the OTP login.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", messageId, "lambda/AbhaToken/Get", new Gson().toJson(getAbhaTokenRequest), requestTime, "", "", ""), transactionId);
                    }
                    startAuthFlow();
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (v3PhrProfileResponse != null) {
            onProfileLoaded(v3PhrProfileResponse, true);
        }

        if (resumed) {
            resumed = false;
            try {
                // A stale stamp or a missing demo-mode pass fetches a new token, and a fresh stamp
                // reloads the profile with the cached token. With no cache entry,
                // getAccessTokenDtm is called on null and throws, and the catch only prints the
                // error, so nothing is fetched.
                if (!DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse) (DriefCaseApplication.getPendingRequestMap().get(healthIdAddress))).getAccessTokenDtm(), "dd-MM-yyyy HH:mm"))) {
                    fetchAbhaToken();
                } else if (DriefCaseApplication.getPendingRequestMap().get(healthIdAddress) != null && DriefCaseApplication.isNotDemoMode()) {
                    String token = ((CheckUserLoginStatusResponse) (DriefCaseApplication.getPendingRequestMap().get(healthIdAddress))).getAccessToken();
                    presenter.fetchProfile(token);
                    accessToken = token;
                } else {
                    fetchAbhaToken();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            // Only the first result is read, because checkCameraPermission requests only the
            // camera permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrScanner();
            } else {
                // Shown when access is refused. The positive button opens this app's system
                // settings page so the user can grant the camera; the negative button does
                // nothing.
                PermissionDialog permissionDialog = new PermissionDialog(context, new DialogCallback() {
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, getString(R.string.missing_permission), getString(R.string.scan_qr_camera_permission_warning), getString(R.string.settings), getString(R.string.not_now));
                permissionDialog.show();
            }
        }

    }

    /**
     * The success argument is not read; this method always switches the screen to the "change PIN"
     * state.
     */
    @Override
    public void onConsentPinCreated(boolean success) {
        if (consentPinDialog != null)
            consentPinDialog.dismiss();
        isUserHasConcentPin = true;
        tvChangeConsentPin.setText(getResources().getString(R.string.change_consent_pin));
        ToastHelper.getInstance().show(getActivity(), getResources().getString(R.string.Consent_pin_created));
        tvChangeConsentPin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConsentStateChanged(boolean isConsentGiven) {

    }

    @Override
    public void onProfileLoaded(V3PhrProfileResponse v3PhrProfileResponse, boolean success) {
        this.v3PhrProfileResponse = v3PhrProfileResponse;
        cvEditProfile.setOnClickListener(v -> onEditProfileClick(v));
        loadProfile(v3PhrProfileResponse);
    }

    private String decodeTokenSystem(String encodedSegment) {
        return new String(java.util.Base64.getUrlDecoder().decode(encodedSegment));
    }

    /**
     * Same test as isPhrToken but on a claim that has already been decoded. fetchAbhaToken uses it
     * to send any token that is not "ABHA-A" to the OTP login.
     */
    private boolean isPhrSystem(String system) {
        try {
            if (system.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Opens a new OTP dialog on each call. The dialog's token reaches onAuthTokenReceived, and the
     * tracking id is set on it as its auth token.
     */
    void startAuthFlow() {
        otpReceiver = new OtpDialog(context, healthIdAddress, this);
        otpReceiver.show();
        otpReceiver.setAuthToken(DriefCaseApplication.getTrackingId());
    }

    /**
     * The refresh token is read before the progress indicator is shown, so a missing
     * "ABHARefreshToken" leaves no indicator. TokenRegenerateCallback hides it when the call
     * completes, and AuthTokenManager supplies the auth token for the regenerate request.
     */
    private void requestRegenerateToken(JSONObject jsonObject) {
        try {
            String refreshToken = jsonObject.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest regenerateAbhaTokenRequest = new RegenerateAbhaTokenRequest();
            regenerateAbhaTokenRequest.setRefreshToken(refreshToken);
            LoaderManager.getInstance().showProgress();
            String messageId = UUID.randomUUID().toString();
            String transactionId = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String requestTime = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(context, (authToken, status, message) -> regenerateToken(transactionId, regenerateAbhaTokenRequest, messageId, requestTime, authToken, status, message)).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            startAuthFlow();
        }
    }

    /**
     * The status and message from AuthTokenManager are not read. The auth token, transaction id
     * and refresh request go to the regenerate call, whose result TokenRegenerateCallback handles.
     */
    private void regenerateToken(String transactionId, RegenerateAbhaTokenRequest regenerateAbhaTokenRequest, String messageId, String requestTime, String authToken, int status, String message) {
        CmApiFactory.getClient("").getCmService("").regenerateAbhaToken(authToken, transactionId, regenerateAbhaTokenRequest).enqueue(new TokenRegenerateCallback(this, messageId, regenerateAbhaTokenRequest, requestTime, transactionId));
    }

    /**
     * Ignores blank tokens. Otherwise the token is stamped into the cache under healthIdAddress
     * (a token already cached there keeps its stamp), then either the pending PIN flow continues
     * or the profile is fetched. It is package-private so TokenRegenerateCallback can deliver
     * refreshed tokens.
     */
    void saveAccessToken(String accessToken) {
        if (accessToken.trim().isEmpty()) {
            return;
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        this.accessToken = accessToken;
        CheckUserLoginStatusResponse cached = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthIdAddress);
        String currentDate = cached != null && accessToken.equals(cached.getAccessToken()) ? cached.getAccessTokenDtm() : DateUtils.formatNow("dd-MM-yyyy HH:mm");
        Hashtable tMap = DriefCaseApplication.getPendingRequestMap();
        CheckUserLoginStatusResponse loginResponse = new CheckUserLoginStatusResponse();
        loginResponse.setAccessTokenDtm(currentDate);
        loginResponse.setAccessToken(accessToken);
        tMap.put(healthIdAddress, loginResponse);
        if (loginInProgress) {
            loginInProgress = false;
            if (isUserHasConcentPin) {
                Intent intent = new Intent(context, ChangeConsentPinActivity.class);
                intent.putExtra("healthId", healthIdAddress);
                startActivity(intent);
            } else {
                showConsentPinDialog();
            }
        } else {
            presenter.fetchProfile(this.accessToken);
        }
    }

    /**
     * What the "My ABHA profile" screen asks for: the profile of its ABHA token, and a new consent PIN.
     */
    interface ProfilePresenter {

        /**
         * xToken is the ABHA token; the implementation keeps it for later createConsentPin calls.
         */
        void fetchProfile(String xToken);

        void createConsentPin(String pin);
    }

    /**
     * Loads the PHR profile and the patient info (whether a consent PIN is set) for an ABHA token, and
     * creates the consent PIN under the last token loaded. Results go to the listener; failures are
     * logged and leave the screen as it is.
     */
    static class ProfilePresenterImpl implements ProfilePresenter {
        private final Context context;
        private final AbhaProfileListener listener;
        /**
         * Token from the last fetchProfile call. createConsentPin sends it, so before any fetch it
         * sends an empty string.
         */
        private String xToken = "";

        public ProfilePresenterImpl(Context context, AbhaProfileListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void fetchProfile(String xToken) {
            // Stored before the async auth refresh, so a PIN created after this call uses this
            // token even if the profile has not loaded yet.
            this.xToken = xToken;
            new AuthTokenManager(context, (token, code, message) -> loadProfile(token, xToken)).refreshToken();
        }

        private void loadProfile(String token, String xToken) {
            GetAbhaProfileRequest request = new GetAbhaProfileRequest();
            request.setXToken(xToken);
            HealthApi api = CmApiFactory.getClient("").getService("");
            // The profile and patient-info calls run independently, so their callbacks can arrive
            // in either order. onPatientInfoLoaded's name fallback only acts if the profile name
            // has already been shown.
            api.getPhrProfile(token, AppUtils.buildLogStreamName(), "", "", request).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                        // An errorCode of 0 marks success, and responseData holds the profile
                        // JSON. Any other response is dropped without a callback or a log line.
                        if (response.isSuccessful() && errorModel != null && errorModel.getErrorCode() == 0) {
                            listener.onProfileLoaded(new Gson().fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class), true);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("ProfilePresenterImpl", "fetchProfile Error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ProfilePresenterImpl", "fetchProfile Failure: " + t.getMessage());
                }
            });
            api.getPatientInfo(token, AppUtils.buildLogStreamName(), xToken).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            // The patient info is the raw body and is not wrapped in ErrorModel
                            // like the profile response.
                            listener.onPatientInfoLoaded(new Gson().fromJson(response.body(), PatientInfoResponse.class));
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("ProfilePresenterImpl", "patientInfo Error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ProfilePresenterImpl", "patientInfo Failure: " + t.getMessage());
                }
            });
        }

        @Override
        public void createConsentPin(String pin) {
            CreateConsentPinRequest request = new CreateConsentPinRequest();
            request.setPin(pin);
            // The loader is hidden in both Retrofit callbacks. A failed call only hides it,
            // without any message to the user.
            LoaderManager.getInstance().show();
            new AuthTokenManager(context, (token, code, message) ->
                    CmApiFactory.getClient("").getService("").createConsentPin(token, AppUtils.buildLogStreamName(), xToken, request)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    LoaderManager.getInstance().hide();
                                    try {
                                        ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                                        if (response.isSuccessful() && errorModel != null && errorModel.getErrorCode() == 0) {
                                            listener.onConsentPinCreated(true);
                                        } else if (errorModel != null) {
                                            ToastHelper.getInstance().show((android.app.Activity) context, errorModel.getErrorMessage());
                                        }
                                    } catch (Exception e) {
                                        AppUtils.logMessage("ProfilePresenterImpl", "createConsentPin Error: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    LoaderManager.getInstance().hide();
                                }
                            })).refreshToken();
        }
    }
}
