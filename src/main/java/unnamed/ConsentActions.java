package unnamed;

import apps.driefcase.com.model.ConsentApprovalRequest;

/**
 * Actions on an incoming consent request: its providers, approve, deny, and the consent PIN
 * steps retried after a new ABHA token.
 */
public interface ConsentActions {

    void requestPatientLinks(String patientId, String healthId);

    void approveConsentRequest(ConsentApprovalRequest requestModel, String requestId, String transactionId, String patientId);

    void denyConsentRequest(String consentId, String requestId);

    void onRetryConsentPinExists();

    void onRetryCreateConsentPin(String pinNumber);

    void onRetryVerifyConsentPin(String pinNumber);
}
