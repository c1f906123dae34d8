package unnamed;

import apps.driefcase.com.model.UserAuthInitResponse;

/**
 * Hears the steps of an ABHA address login through AbhaAuthApi: the OTP was sent (with its
 * transaction), the OTP was verified (with the access token), or the login failed.
 */
public interface AbhaAuthListener {

    void onAuthInitResponse(UserAuthInitResponse initResponse, String authMode);

    void onOtpVerified(String accessToken);

    void onError();
}
