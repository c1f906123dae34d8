package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.LoginWithAbhaNumberVerifyRequest;

import java.util.UUID;

import retrofit2.Call;

class OtpInputListener implements AbhaLoadListener {

    /**
     * The search callback supplies the fragment and the mobile number chosen for the login search.
     */
    final SearchAbhaCallback searchCallback;

    OtpInputListener(SearchAbhaCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    /**
     * This is called from the token-refresh callback and sends the refreshed token as the first
     * header argument.
     */
    private void requestVerifyOtp(String otp, String mobileNumber, String token, int errorCode, String errorMessage) {
        try {
            LoginWithAbhaNumberVerifyRequest loginVerifyRequest = new LoginWithAbhaNumberVerifyRequest();
            loginVerifyRequest.setTxnId(AbhaDetailsFragment.getSmsCode(searchCallback.fragment));
            // The OTP goes into the request as received; only the emptiness check trims it.
            loginVerifyRequest.setOtp(otp);

            AppUtils.logMessage("AbhaDetailsFragment", "verifyToLoginWithAbhaNumber Req: " + new Gson().toJson(loginVerifyRequest));
            String loginVerifyRequestId = UUID.randomUUID().toString();
            // For example, the pattern gives "<mobile>_" followed by day and month digits, and the
            // same name is both the log tag and the second call argument.
            String verifyLoginLogFileName = mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String verifyLoginRequestTime = DateUtils.formatNow("HH:mm:ss");
            HealthApi loginWithAbhaNumberApi = CmApiFactory.getClient("").getService("");
            Call<String> verifyLoginApi = loginWithAbhaNumberApi.verifyAbhaNumberLoginOtp(token, verifyLoginLogFileName, loginVerifyRequest);
            verifyLoginApi.enqueue(new VerifyOtpLoginCallback(this, loginVerifyRequestId, loginVerifyRequest, verifyLoginRequestTime, verifyLoginLogFileName));
        } catch (Exception exp) {
            AppUtils.logMessage("Exception", "Error: " + exp.getMessage());
        }
    }

    @Override
    public void onOtpCancelled(String otp) {
        // No action needed.
    }

    @Override
    public void onAuthTokenReceived(String otp) {


        if (otp.trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) searchCallback.fragment.context, searchCallback.fragment.getString(R.string.Please_enter_OTP));
            return;
        }

        LoaderManager.getInstance().show(); // Loader

        // The mobile number is read before the refresh starts, so the lambda uses the value
        // present when the OTP was submitted.
        String selectedMobile = searchCallback.mobileNumber;
        AuthTokenManager authTokenManager = new AuthTokenManager(searchCallback.fragment.context, (token, errorCode, errorMessage) -> {
            requestVerifyOtp(otp, selectedMobile, token, errorCode, errorMessage);
        });
        authTokenManager.refreshToken();

    }
}
