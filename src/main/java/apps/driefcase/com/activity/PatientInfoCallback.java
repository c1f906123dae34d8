package apps.driefcase.com.activity;

import apps.driefcase.com.model.PatientInfoResponse;

/**
 * Receives the patient's consent-manager profile (it tells whether a consent PIN exists).
 */
public interface PatientInfoCallback {

    void setPatientInfo(PatientInfoResponse response);
}
