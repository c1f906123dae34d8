package unnamed;

import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.V3PhrProfileResponse;

/**
 * The "My ABHA profile" screen (AbhaProfileFragment) as ProfilePresenterImpl reports to it.
 */
public interface AbhaProfileListener {

    void onProfileLoaded(V3PhrProfileResponse v3PhrProfileResponse, boolean success);

    void onPatientInfoLoaded(PatientInfoResponse patientInfoResponse);

    void onConsentPinCreated(boolean success);

    void onConsentStateChanged(boolean isConsentGiven);
}
