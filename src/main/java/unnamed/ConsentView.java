package unnamed;

import apps.driefcase.com.model.ConsentApprovalResponse;
import apps.driefcase.com.model.PatientInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The incoming consent request screen: its providers and care contexts, the consent PIN outcome,
 * the patient details that decide the PIN step, and the approve/deny outcome.
 */
public interface ConsentView {

    void showProviders(ArrayList hipIds, HashMap careContexts, HashMap patientRef);

    void showCareContextList(String providerId, String providerName);

    void resetAllCheck();

    void handlePatientInfo(PatientInfoResponse patientInfoResponse, String token);

    void onPinVerified(String consentPin);

    void onPinFailed(String consentPin);

    void onConsentApproved(ConsentApprovalResponse response);

    void onConsentDenied();
}
