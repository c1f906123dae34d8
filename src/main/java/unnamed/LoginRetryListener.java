package unnamed;

import apps.driefcase.com.model.LoginUserRequestModel;

/**
 * AuthCallback that retries the user login with the new token and the OTP token and link flag
 * held by AbhaProfileCallback.
 */
class LoginRetryListener implements AuthCallback {

    final AbhaProfileCallback listener;

    LoginRetryListener(AbhaProfileCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onTokenReceived(String authorization, int errorCode, String errorMessage) {
        LoginUserRequestModel loginUserRequestModel = new LoginUserRequestModel();
        loginUserRequestModel.setMobileNumber(VerifyOtpPresenter.getMobileNumber(listener.presenter));
        // The OTP token and link flag are read from AbhaProfileCallback when authorization
        // completes, not when this listener was built.
        VerifyOtpPresenter.startLoginUser(listener.presenter, authorization, loginUserRequestModel,
                VerifyOtpPresenter.getHealthId(listener.presenter), listener.otpToken, true,
                listener.healthIdLinkFlow, false);
    }
}
