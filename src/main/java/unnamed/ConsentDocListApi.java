package unnamed;

/**
 * Fetches the documents received under one consent.
 */
public interface ConsentDocListApi {

    void fetchConsentDocList(String consentId);
}
