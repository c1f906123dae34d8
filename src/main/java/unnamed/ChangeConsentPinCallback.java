package unnamed;

import apps.driefcase.com.model.ForgotConsentPinGenerateOtpResponse;

/**
 * Results of the consent PIN steps: old PIN verified, new PIN set, forgot-PIN OTP sent and
 * validated, PIN reset.
 */
public interface ChangeConsentPinCallback {

    void onConsentPinVerified(String transactionId);

    void onNewConsentPinSet();

    void onOtpGenerated(ForgotConsentPinGenerateOtpResponse response);

    void onOtpValidated(String tempToken);

    void onConsentPinReset();
}
