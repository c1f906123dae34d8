package unnamed;

import apps.driefcase.com.model.V3PhrProfileResponse;

import java.util.ArrayList;

/**
 * The OTP screen as VerifyOtpPresenter and its callbacks drive it: which OTP was sent, when a
 * request has ended, and where the flow goes next.
 */
public interface AbhaFlowView {

    void onRequestComplete();

    void hideLoading();

    void finish();

    void onOtpRetry();

    void setVerifyEnabled(boolean isEnabled);

    void onDfcOtpGenerated(String transactionId);

    void onAbhaOtpGenerated(String transactionId, String message);

    void onLoginOtpGenerated(String transactionId, String message, String mobileNumber);

    void onMobileOtpGenerated(String transactionId, String message);

    void onReactivateOtpGenerated(String transactionId, String message, String aadhaar);

    void onLinkOtpVerified(String xToken, String transactionId, String referenceNumber);

    void onLinkAbhaFailed();

    void showAbhaProfile(V3PhrProfileResponse profileResponse, String verifiedNumber, boolean isAadhaarFlow);

    void showAbhaAddressCreation(V3PhrProfileResponse profileResponse, String verifiedNumber, boolean isAadhaarFlow);

    /** The account has several family members: the user picks whom this login is for. */
    void showMemberSelection(ArrayList<MemberSelectionInfo> members);
}
