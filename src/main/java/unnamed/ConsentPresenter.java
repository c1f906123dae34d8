package unnamed;

/**
 * Loads the consents granted under a consent request and revokes them after the consent PIN is
 * verified.
 */
public interface ConsentPresenter {

    void submitConsent(String abhaToken, String consentRequestId);

    void verifyPin(String pin, String[] consentIds);
}
