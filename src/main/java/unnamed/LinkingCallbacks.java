package unnamed;

import apps.driefcase.com.model.ConsentRequestModel;

/**
 * The steps the consent request form asks for: its ABHA addresses, the providers linked to one,
 * and sending the request. Results go to the ConsentListener.
 */
public interface LinkingCallbacks {

    void selectUser(String serialNumber, String userId);

    void fetchHealthIdList();

    void createConsentRequest(ConsentRequestModel payload, String dateKey);
}
