package apps.driefcase.com.activity;

import apps.driefcase.com.model.ABDMUserProfileResponse;

/**
 * The ABHA sign-up screen as its presenter drives it.
 */
public interface HealthLockerRegisterView {

    /** The verified ABHA profile fills the form. */
    void populateProfile(ABDMUserProfileResponse response);

    /** The check found nothing that changes the form. */
    void onNothing();

    /** The ABHA address exists; the form may be submitted for it. */
    void onHealthIdVerified(String healthId, String healthIdToken);

    /** The ABHA address could not be confirmed by OTP. */
    void onAbhaExistsFailed();

    /** The ABHA address already has a DriefCase account. */
    void goToLogin();

    /** The ABHA profile belongs to a minor. */
    void showUnder18Dialog();
}
