package unnamed;

import java.util.ArrayList;

/**
 * Linking a provider's care contexts: discover them, start the link (an OTP is sent) and confirm
 * it with the OTP.
 */
public interface LinkCareContextContract {

    void discoverCareContext(String hipId, ArrayList unverifiedIdentifiers, String patientReferenceNumber);

    void initLink(String referenceNumber, String transactionId, ArrayList careContexts);

    void confirmLink(String linkRefNumber, String token);
}
