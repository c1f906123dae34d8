package unnamed;

import apps.driefcase.com.model.ConsentDetailInfo;

import java.util.ArrayList;

/**
 * The granted consents of one consent request: the list, the revoke confirmation for one of
 * them, closing the PIN dialog and going back to the request list once revoked.
 */
public interface ConsentRequestView {

    void showConsentRequests(ArrayList arrList);

    void confirmRevokeConsent(ConsentDetailInfo consentDetail);

    void hideProgressDialog();

    void openRequestsScreen();
}
