package unnamed;

import apps.driefcase.com.model.DiscoverCareContextReponse;

/**
 * The care-context linking screen: discovered care contexts, the OTP step, the outcome, and the
 * count of care contexts ticked in its list.
 */
public interface LinkCareContextView {

    void onDiscoverSuccess(DiscoverCareContextReponse discoverResponse);

    void onOtpRequired(String referenceNumber);

    void onLinkSuccess();

    void onDialogDismissed();

    int updateSelectedCount();
}
