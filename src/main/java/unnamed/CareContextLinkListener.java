package unnamed;

import apps.driefcase.com.model.PatientCarecontextLinkConfirmResponse;

/**
 * Outcome of a CareContextLinker: the discovery reply, or that it failed; either way the screen
 * can go home.
 */
public interface CareContextLinkListener {

    void onLinkConfirmed(PatientCarecontextLinkConfirmResponse response);

    void onLinkingFailed();

    void navigateToHome();
}
