package unnamed;

import apps.driefcase.com.model.ReActivateAbhaGenerateOtpRequest;

import retrofit2.Call;

/**
 * AuthCallback for the "generate OTP to re-activate ABHA" flow. Holds the
 * captured request model and log metadata for use by the response callback.
 */
class ReactivateOtpListener implements AuthCallback {

    /**
     * These fields are read by ReactivateOtpCallback for logging, for the toast context and for
     * the flow view.
     */
    final VerifyOtpPresenter presenter;
    final String token;
    final ReActivateAbhaGenerateOtpRequest requestModel;
    final String userIdentifier;
    final String clientInfo;

    ReactivateOtpListener(VerifyOtpPresenter presenter, String token, ReActivateAbhaGenerateOtpRequest requestModel,
                          String userIdentifier, String clientInfo) {
        this.presenter = presenter;
        this.token = token;
        this.requestModel = requestModel;
        this.userIdentifier = userIdentifier;
        this.clientInfo = clientInfo;
    }

    @Override
    public void onTokenReceived(String authorization, int errorCode, String errorMessage) {
        // This runs only once authorization is available. The stored token and request model go
        // out with the new authorization.
        Call<String> call = CmApiFactory.getInstance("").getService("").generateReactivateAbhaOtp(
                authorization, token, requestModel);
        call.enqueue(new ReactivateOtpCallback(this));
    }
}
