package apps.driefcase.com.activity;

/**
 * The consent PIN step of a screen: whether a PIN exists (patient info), verify it or create it.
 */
public interface ConsentPresenter {

    void fetchPatientInfo();

    void verifyConsentPin(String pin);

    void createConsentPin(String pin);
}
