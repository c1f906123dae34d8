/*
 * Reads the flow's values from intent extras into fields and picks an otpType from the flow flags.
 * It then either requests the first OTP itself or shows the caller's message. Verify and Resend
 * both branch on otpType: each calls VerifyOtpPresenter or a resend helper, and several branches
 * first get an app token from AuthTokenManager. The presenter reports back through AbhaFlowView.
 * The generated-OTP callbacks switch otpType and the transaction id so the next Verify matches the
 * OTP actually sent. showAbhaProfile and showMemberSelection pass the collected details to the
 * next screen and close this one, and static accessors give response callbacks access to the
 * fields.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ForgotAbhaNumberRequest;
import apps.driefcase.com.model.ForgotAbhaNumberVerifyOtpRequest;
import apps.driefcase.com.model.LinkAbhaAddressRequest;
import apps.driefcase.com.model.MobileNumberVerifyOtpModel;
import apps.driefcase.com.model.PHRLoginUsingMobilePreVerificationRequest;
import apps.driefcase.com.model.RegisterAadhaarGenerateOtpRequest;
import apps.driefcase.com.model.RegisterAadhaarGenerateVerifyOtpRequest;
import apps.driefcase.com.model.RegisterMobileEmailValidateOTPRequest;
import apps.driefcase.com.model.V3PhrProfileResponse;

import unnamed.AbhaFlowView;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DateUtils;
import unnamed.LoaderManager;
import unnamed.MemberSelectionInfo;
import unnamed.ToastHelper;
import unnamed.VerifyOtpPresenter;

/**
 * The OTP screen. Login and the ABHA screens open it with the extras of their flow; it asks for
 * the OTP when none was sent yet, hands the entered OTP to VerifyOtpPresenter for that flow, and
 * moves on where the presenter says.
 */
public class VerifyOtp extends AppBaseAppCompatActivity implements AbhaFlowView, View.OnClickListener {

    // Which OTP the screen is waiting for; it decides how Verify and Resend are sent.
    private static final int OTP_DFC = 1, OTP_ABHA_CREATE = 2, OTP_ABHA_LOGIN = 3, OTP_AADHAAR_MOBILE = 4,
            OTP_REACTIVATE = 5, OTP_AADHAAR = 6, OTP_FORGOT_ABHA = 7, OTP_LINK_KYC = 8;

    /**
     * Set to this activity in onCreate.
     */
    Context context;
    private VerifyOtpPresenter presenter;
    private EditText otpEditText;
    private Button verifyButton;
    private TextView resendTextView, messageTextView;
    /**
     * Zero means no flow flag matched; onCreate then chooses between the ABHA and DriefCase OTP.
     */
    private int otpType;
    /**
     * Defaults to 0. The value 102 also sets the presenter's ABHA-token flag.
     */
    private int errorCode;
    /**
     * Fields filled through extra() are never null, so checks such as memberId.isEmpty() in
     * verifyOtp are safe from a NullPointerException even when an extra is absent.
     */
    private String transactionId = "", mobileNumber = "", healthId = "", deeplinkUrl = "", userId = "", memberId = "";
    private String abhaAddress = "", abhaNumber = "", xTokenKyc = "", userIdKyc = "", kycAuthMode = "", aadhaarNumber = "";
    private String firstName = "", middleName = "", lastName = "", gender = "", dateOfBirth = "", address = "", pinCode = "";
    private String lastFiveDigitsOfAadhaar = "", sessionId = "", referenceNumber = "";
    private boolean isUserExistsInDfc, isWhatsAppOptIn, isKycVerification, isAddFamilyMember, isCreateAbhaAddressAfterLogin;
    /**
     * Stored by showAbhaProfile; it stays null until then.
     */
    private V3PhrProfileResponse profileResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        context = this;
        otpEditText = findViewById(R.id.etOtp);
        verifyButton = findViewById(R.id.btnVerifyOtp);
        resendTextView = findViewById(R.id.tvResendOtp);
        messageTextView = findViewById(R.id.tvOtpMessage);
        verifyButton.setOnClickListener(this);
        resendTextView.setOnClickListener(this);

        Intent intent = getIntent();
        errorCode = intent.getIntExtra("errorCode", 0);
        transactionId = extra("transactionId");
        mobileNumber = extra("mobileNumber");
        healthId = extra("healthId");
        deeplinkUrl = extra("deeplinkUrl");
        userId = extra("userId");
        memberId = extra("memberId");
        abhaAddress = extra("abhaAddress");
        abhaNumber = extra("abhaNumber");
        xTokenKyc = extra("x_token_kyc");
        userIdKyc = extra("userIdKyc");
        kycAuthMode = extra("kycAuthMode");
        aadhaarNumber = extra("aadharNumber");
        firstName = extra("firstName");
        middleName = extra("middleName");
        lastName = extra("lastName");
        gender = extra("gender");
        // The birth date arrives under the "birthDate" key.
        dateOfBirth = extra("birthDate");
        lastFiveDigitsOfAadhaar = extra("lastFiveDigitsOfAadhaar");
        isUserExistsInDfc = intent.getBooleanExtra("isUserExistsInDfc", false);
        isWhatsAppOptIn = intent.getBooleanExtra("isWhatsAppOptIn", false);
        isKycVerification = intent.getBooleanExtra("isKycVerification", false);
        isAddFamilyMember = intent.getBooleanExtra("isAddFamilyMemberDashboard", false);
        isCreateAbhaAddressAfterLogin = intent.getBooleanExtra("isCreateAbhaAddressAfterLogin", false);
        // Read after the mobileNumber extra so that the Aadhaar-linked number, when present,
        // replaces it, even if its value is empty.
        if (intent.hasExtra("aadhaarLinkedMobileNumber")) {
            mobileNumber = extra("aadhaarLinkedMobileNumber");
        }

        // Login sends no transaction id; it passes 102 when the number needs an ABHA token.
        presenter = new VerifyOtpPresenter(this, this, healthId, deeplinkUrl, mobileNumber, errorCode, memberId,
                errorCode == 102, intent.getBooleanExtra("isSixAbhaWarning", false));

        // Flags are checked in this order and the first true one wins; for example,
        // isReactivateAbha and forgotAbhaRequest both set gives OTP_REACTIVATE. The forgot, link
        // and Aadhaar flows each replace transactionId with their own extra, or an empty string if
        // it is absent.
        if (intent.getBooleanExtra("isReactivateAbha", false)) {
            otpType = OTP_REACTIVATE;
        } else if (intent.getBooleanExtra("forgotAbhaRequest", false)) {
            otpType = OTP_FORGOT_ABHA;
            transactionId = extra("forgotAbhaTransactionId");
        } else if (intent.getBooleanExtra("linkAbhaNumberForKyc", false)) {
            otpType = OTP_LINK_KYC;
            transactionId = extra("transactionIdForKyc");
        } else if (intent.getBooleanExtra("isCreateAbhaUsingAadhaar", false)) {
            otpType = OTP_AADHAAR;
            transactionId = extra("createAbhaTransactionId");
        } else if (isCreateAbhaAddressAfterLogin) {
            // The login route of that screen marks its OTP with isABHARegistrationError.
            otpType = intent.getBooleanExtra("isABHARegistrationError", false) ? OTP_ABHA_LOGIN : OTP_ABHA_CREATE;
        }
        // sendOtp has no branch for these two types, so the Resend link is hidden.
        if (otpType == OTP_REACTIVATE || otpType == OTP_LINK_KYC) {
            resendTextView.setVisibility(View.GONE);
        }
        if (otpType == 0) {
            // Login sends no OTP itself: 102 (an ABHA token is needed) and a new number get the ABHA
            // OTP, which falls back to the DriefCase OTP when ABHA is down; a known number the DriefCase OTP.
            otpType = errorCode == 102 || !isUserExistsInDfc ? OTP_ABHA_CREATE : OTP_DFC;
            // The OTP is requested right away; the message is shown only once the presenter
            // reports which OTP it sent.
            sendOtp();
        } else {
            // Here the caller already sent the OTP, and showMessage falls back to the default text
            // if no message came with it.
            showMessage(extra("message"));
        }
    }

    /**
     * Turns an absent extra into an empty string.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    private void showMessage(String message) {
        if (message == null || message.isEmpty()) {
            // An empty message is replaced by the otp_sent_to text with the current mobileNumber.
            message = getString(R.string.otp_sent_to, mobileNumber);
        }
        messageTextView.setText(message);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnVerifyOtp) {
            // Trimmed, so input made only of spaces counts as empty.
            String otp = otpEditText.getText().toString().trim();
            if (otp.isEmpty()) {
                ToastHelper.getInstance().show(this, getString(R.string.Please_enter_OTP));
                return;
            }
            // Verify stays disabled until the presenter calls back through onRequestComplete,
            // hideLoading, onOtpRetry, onLinkAbhaFailed or one of the generated-OTP methods.
            setVerifyEnabled(false);
            verifyOtp(otp);
        } else if (view.getId() == R.id.tvResendOtp) {
            // The old input is cleared before a new OTP is requested.
            otpEditText.setText("");
            sendOtp();
        }
    }

    private void sendOtp() {
        // Every branch first gets an app token through AuthTokenManager; the token callback uses
        // only the token. Types with no branch send nothing.
        if (otpType == OTP_DFC) {
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> presenter.generateDfcOtp(token)).refreshToken();
        } else if (otpType == OTP_ABHA_CREATE || otpType == OTP_ABHA_LOGIN) {
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> presenter.generateOtpToCreateAbha(token, false)).refreshToken();
        } else if (otpType == OTP_AADHAAR_MOBILE) {
            // OTP_AADHAAR_MOBILE is set only by onMobileOtpGenerated, so a resend in that state
            // repeats the mobile-verification call with the current transaction id.
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> presenter.verifyMobileNumberForAbhaCreation(aadhaarNumber, mobileNumber, token, transactionId, isWhatsAppOptIn, !isUserExistsInDfc, "")).refreshToken();
        } else if (otpType == OTP_AADHAAR) {
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> resendAadhaarOtp(token)).refreshToken();
        } else if (otpType == OTP_FORGOT_ABHA) {
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> resendForgotAbhaOtp(token)).refreshToken();
        }
    }

    /**
     * The DFC, ABHA-create, reactivate, Aadhaar and forgot branches call the presenter directly.
     * The ABHA-login, Aadhaar-mobile and link branches get an app token first.
     */
    private void verifyOtp(String otp) {
        if (otpType == OTP_DFC) {
            MobileNumberVerifyOtpModel model = new MobileNumberVerifyOtpModel();
            model.setOtp(otp);
            model.setTransactionID(transactionId);
            // The two flags are opposite readings of isUserExistsInDfc.
            presenter.verifyMobileOtp(userId, model, !isUserExistsInDfc, isUserExistsInDfc);
        } else if (otpType == OTP_ABHA_CREATE) {
            RegisterMobileEmailValidateOTPRequest request = new RegisterMobileEmailValidateOTPRequest();
            request.setOtp(otp);
            request.setTxnId(transactionId);
            // The last seven go to VerifyOtpCallback as memberId, first, middle and last name, gender, birth date, address.
            presenter.verifyOtpToCreateAbha(transactionId, request, false, isCreateAbhaAddressAfterLogin, memberId,
                    firstName, middleName, lastName, gender, dateOfBirth, address);
        } else if (otpType == OTP_ABHA_LOGIN) {
            PHRLoginUsingMobilePreVerificationRequest request = new PHRLoginUsingMobilePreVerificationRequest();
            request.setOtp(otp);
            request.setTxnId(transactionId);
            // referenceNumber is still empty here unless onLinkOtpVerified ran earlier; a
            // non-empty memberId marks the request as being for a family member.
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> presenter.verifyAbhaOtp(token, request, referenceNumber,
                    !isUserExistsInDfc, !memberId.isEmpty(), memberId, firstName, middleName, lastName, gender, dateOfBirth, address)).refreshToken();
        } else if (otpType == OTP_AADHAAR_MOBILE) {
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> presenter.verifyRegAadhaarOtp(token, otp, transactionId, isWhatsAppOptIn, !isUserExistsInDfc, "")).refreshToken();
        } else if (otpType == OTP_REACTIVATE) {
            presenter.verifyOtpToReactivateAbha(transactionId, otp, abhaNumber);
        } else if (otpType == OTP_AADHAAR) {
            RegisterAadhaarGenerateVerifyOtpRequest request = new RegisterAadhaarGenerateVerifyOtpRequest();
            // mobileNumber may already hold the Aadhaar-linked number read in onCreate.
            request.otp = otp;
            request.mobile = mobileNumber;
            presenter.createAbhaNumberVerifyOtp(transactionId, request, true, true, !isUserExistsInDfc, "", xTokenKyc, userIdKyc);
        } else if (otpType == OTP_FORGOT_ABHA) {
            ForgotAbhaNumberVerifyOtpRequest request = new ForgotAbhaNumberVerifyOtpRequest();
            request.setOtp(otp);
            request.setTxnId(transactionId);
            // abhaAddress, userIdKyc and xTokenKyc come only from the extras.
            presenter.forgotAbhaNumberVerifyOtp(transactionId, request, isKycVerification, userIdKyc, xTokenKyc, abhaAddress);
        } else if (otpType == OTP_LINK_KYC) {
            // Uses the same referenceNumber field that onLinkOtpVerified sets.
            new AuthTokenManager(this, (token, errorCode, errorMessage) -> presenter.verifyOtpToLinkAbhaNumber(token, otp, transactionId, xTokenKyc,
                    referenceNumber, firstName, middleName, lastName, gender, dateOfBirth, kycAuthMode)).refreshToken();
        }
    }

    private void resendAadhaarOtp(String token) {
        RegisterAadhaarGenerateOtpRequest request = new RegisterAadhaarGenerateOtpRequest();
        request.setAadhaar(aadhaarNumber);
        // The log stream name is the last five Aadhaar digits, an underscore, then day and month;
        // for example, 12345 on 7 March gives "12345_0703".
        String logStreamName = lastFiveDigitsOfAadhaar + "_" + DateUtils.formatNow("ddMM");
        // The loader shown here is dismissed through hideLoading. The callback also receives this
        // screen, the request and the send time as HH:mm:ss.
        LoaderManager.getInstance().show();
        CmApiFactory.getClient("https://cm.service.example/").getService("").generateAadhaarRegistrationOtp(token, logStreamName, request)
                .enqueue(new VerifyOtpGenerateOtpCallback(this, lastFiveDigitsOfAadhaar, request, DateUtils.formatNow("HH:mm:ss"), logStreamName));
    }

    private void resendForgotAbhaOtp(String token) {
        ForgotAbhaNumberRequest request = new ForgotAbhaNumberRequest();
        request.setMobilenumber(mobileNumber);
        // Same layout as the Aadhaar resend, with the mobile number as the prefix.
        String logStreamName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
        LoaderManager.getInstance().show();
        CmApiFactory.getClient("https://cm.service.example/").getService("").generateMobileLoginOtp(token, logStreamName, request)
                .enqueue(new ForgotAbhaCallback(this, mobileNumber, request, DateUtils.formatNow("HH:mm:ss"), logStreamName));
    }

    @Override
    public void onRequestComplete() {
        // Only re-enables Verify; the loader and the input are left as they are.
        setVerifyEnabled(true);
    }

    @Override
    public void hideLoading() {
        // LoaderManager is a single shared instance, so this dismisses the loader the resend
        // helpers showed.
        LoaderManager.getInstance().dismiss();
        setVerifyEnabled(true);
    }

    @Override
    public void onOtpRetry() {
        // Clears the rejected or stale OTP so the user types the new one.
        otpEditText.setText("");
        setVerifyEnabled(true);
    }

    @Override
    public void setVerifyEnabled(boolean isEnabled) {
        verifyButton.setEnabled(isEnabled);
    }

    @Override
    public void onDfcOtpGenerated(String transactionId) {
        // The type follows the OTP that was actually sent. For example, when sendOtp asked for the
        // ABHA OTP and the presenter reports a DriefCase OTP, the next Verify builds a
        // MobileNumberVerifyOtpModel.
        otpType = OTP_DFC;
        this.transactionId = transactionId;
        onOtpRetry();
        // An empty message shows the default text with mobileNumber.
        showMessage("");
    }

    @Override
    public void onAbhaOtpGenerated(String transactionId, String message) {
        otpType = OTP_ABHA_CREATE;
        this.transactionId = transactionId;
        onOtpRetry();
        showMessage(message);
    }

    @Override
    public void onLoginOtpGenerated(String transactionId, String message, String mobileNumber) {
        otpType = OTP_ABHA_LOGIN;
        this.transactionId = transactionId;
        // The mobile number the presenter reports replaces the current one for later requests and
        // screens.
        this.mobileNumber = mobileNumber;
        onOtpRetry();
        showMessage(message);
    }

    @Override
    public void onMobileOtpGenerated(String transactionId, String message) {
        otpType = OTP_AADHAAR_MOBILE;
        this.transactionId = transactionId;
        onOtpRetry();
        showMessage(message);
    }

    @Override
    public void onReactivateOtpGenerated(String transactionId, String message, String abhaNumber) {
        otpType = OTP_REACTIVATE;
        this.transactionId = transactionId;
        this.abhaNumber = abhaNumber;
        // Reactivation has no resend branch, so the link is hidden again here.
        resendTextView.setVisibility(View.GONE);
        onOtpRetry();
        showMessage(message);
    }

    @Override
    public void onLinkOtpVerified(String xToken, String transactionId, String referenceNumber) {
        // The reference number is kept for later verifyAbhaOtp and link calls. The transaction id
        // is kept as sessionId, which is sent on as otpToken in showMemberSelection.
        this.referenceNumber = referenceNumber;
        this.sessionId = transactionId;
        // The verified link transaction links the ABHA address of the X-token to the ABHA number (LinkAbhaCallback).
        LinkAbhaAddressRequest request = new LinkAbhaAddressRequest();
        request.setTransactionId(transactionId);
        request.setXToken(xToken);
        request.setAction("LINK");
        // Only the X-token, the request and abhaAddress carry values; the other arguments are
        // empty strings.
        presenter.linkAbhaAddress(xToken, "", request, "", "", abhaAddress);
    }

    @Override
    public void onLinkAbhaFailed() {
        setVerifyEnabled(true);
    }

    @Override
    public void showAbhaProfile(V3PhrProfileResponse profileResponse, String verifiedNumber, boolean isAadhaarFlow) {
        // Profile values overwrite the names, gender, address and pin code taken from the extras;
        // without a profile the extras' values are passed on unchanged, and yearOfBirth and
        // healthIdNumber are not added.
        this.profileResponse = profileResponse;
        Intent intent = new Intent(this, CreateAbhaActivity.class);
        if (profileResponse != null) {
            firstName = profileResponse.getFirstName();
            middleName = profileResponse.getMiddleName();
            lastName = profileResponse.getLastName();
            gender = profileResponse.getGender();
            address = profileResponse.getAddress();
            pinCode = profileResponse.getPincode();
            intent.putExtra("yearOfBirth", profileResponse.getYearOfBirth());
            intent.putExtra("healthIdNumber", profileResponse.getABHANumber());
        }
        intent.putExtra("firstName", firstName);
        intent.putExtra("middleName", middleName);
        intent.putExtra("lastName", lastName);
        intent.putExtra("gender", gender);
        intent.putExtra("address", address);
        // The pin code is added only when it is non-empty.
        if (pinCode != null && !pinCode.isEmpty()) {
            intent.putExtra("pinCode", pinCode);
        }
        // A verified number is preferred; a null or empty one falls back to mobileNumber.
        intent.putExtra("mobileNumber", verifiedNumber == null || verifiedNumber.isEmpty() ? mobileNumber : verifiedNumber);
        intent.putExtra("isAadhaarFlow", isAadhaarFlow);
        intent.putExtra("isKycVerification", isKycVerification);
        intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
        intent.putExtra("memberId", memberId);
        intent.putExtra("createAbhaAddressAfterLogin", isCreateAbhaAddressAfterLogin);
        startActivity(intent);
        // Finishing keeps Back on the next screen from returning to this OTP.
        finish();
    }

    @Override
    public void showAbhaAddressCreation(V3PhrProfileResponse profileResponse, String verifiedNumber, boolean isAadhaarFlow) {
        // Both outcomes open the same CreateAbhaActivity with the same extras.
        showAbhaProfile(profileResponse, verifiedNumber, isAadhaarFlow);
    }

    @Override
    public void showMemberSelection(ArrayList<MemberSelectionInfo> members) {
        Intent intent = new Intent(this, FamilyMemberListActivity.class);
        intent.putExtra("firstName", firstName);
        intent.putExtra("middleName", middleName);
        intent.putExtra("lastName", lastName);
        intent.putExtra("address", address);
        intent.putExtra("pinCode", pinCode);
        intent.putExtra("gender", gender);
        intent.putExtra("dateOfBirth", dateOfBirth);
        intent.putExtra("abhaResponse", true);
        intent.putExtra("dfcMemberList", members);
        // The link session id goes out as otpToken and the current transaction id as sessionId;
        // both are empty unless the callbacks set them.
        intent.putExtra("otpToken", sessionId);
        intent.putExtra("healthIdNumber", abhaNumber);
        intent.putExtra("mobileNumber", mobileNumber);
        intent.putExtra("sessionId", transactionId);
        intent.putExtra("lastFiveDigitsOfAadhaar", lastFiveDigitsOfAadhaar);
        startActivity(intent);
        finish();
    }

    // Read and set by the response callbacks this screen's requests use.
    static void setTransactionId(VerifyOtp verifyOtp, String transactionId) {
        // Lets a response callback record the transaction id of an OTP it generated, so the next
        // Verify sends it.
        verifyOtp.transactionId = transactionId;
    }

    static String getTransactionId(VerifyOtp verifyOtp) {
        return verifyOtp.transactionId;
    }

    static String getFirstName(VerifyOtp verifyOtp) {
        return verifyOtp.firstName;
    }

    static String getMiddleName(VerifyOtp verifyOtp) {
        return verifyOtp.middleName;
    }

    static String getLastName(VerifyOtp verifyOtp) {
        return verifyOtp.lastName;
    }

    static String getAddress(VerifyOtp verifyOtp) {
        return verifyOtp.address;
    }

    static String getPinCode(VerifyOtp verifyOtp) {
        return verifyOtp.pinCode;
    }

    static String getGender(VerifyOtp verifyOtp) {
        return verifyOtp.gender;
    }

    static String getDateOfBirth(VerifyOtp verifyOtp) {
        return verifyOtp.dateOfBirth;
    }

    /**
     * Null until showAbhaProfile has run.
     */
    static V3PhrProfileResponse getProfileResponse(VerifyOtp verifyOtp) {
        return verifyOtp.profileResponse;
    }

    /**
     * Taken from the isAddFamilyMemberDashboard extra and false when it is absent.
     */
    static boolean isAddFamilyMember(VerifyOtp verifyOtp) {
        return verifyOtp.isAddFamilyMember;
    }

    /**
     * Empty until onLinkOtpVerified stores the link transaction id.
     */
    static String getSessionId(VerifyOtp verifyOtp) {
        return verifyOtp.sessionId;
    }

    static String getAbhaNumberValue(VerifyOtp verifyOtp) {
        return verifyOtp.abhaNumber;
    }

    /**
     * May be the Aadhaar-linked number or one reported by onLoginOtpGenerated, not the number the
     * screen was opened with.
     */
    static String getMobileNumber(VerifyOtp verifyOtp) {
        return verifyOtp.mobileNumber;
    }

    static String getLastFiveAadhaarDigits(VerifyOtp verifyOtp) {
        return verifyOtp.lastFiveDigitsOfAadhaar;
    }
}
