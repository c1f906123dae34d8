package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.RekycVerifyOtpRequest;

import java.util.UUID;

import retrofit2.Call;

class RekycVerifyOtpListener implements AbhaLoadListener {

    final AbhaDetailsFragment fragment;
    /**
     * Unlike the link flow, the x-token comes from the caller and is not read from the fragment.
     */
    final String xToken;

    RekycVerifyOtpListener(AbhaDetailsFragment fragment, String xToken) {
        this.fragment = fragment;
        this.xToken = xToken;
    }

    /**
     * The xToken parameter hides the field; it carries the refreshed auth token for the header,
     * while the field's value is already inside verifyOtp.
     */
    private void submitRekycVerifyOtp(RekycVerifyOtpRequest verifyOtp, String rekycRequestId, String rekycRequestTime, String rekycFileName, String xToken, int errorCode, String errorMessage) {
        HealthApi rekycApi = CmApiFactory.getClient("").getService("");
        // Only the token, the log stream name and the request are sent; the request id, time and
        // file name are used just for logging in the callback.
        Call<String> verifyRekycCall = rekycApi.verifyRekycOtp(xToken, AppUtils.buildLogStreamName(), verifyOtp);
        verifyRekycCall.enqueue(new RekycVerifyOtpCallback(this, rekycRequestId, verifyOtp, rekycRequestTime, rekycFileName));
    }

    @Override
    public void onOtpCancelled(String otp) {
        // No action needed.
    }

    @Override
    public void onAuthTokenReceived(String otp) {
        if (otp.trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) fragment.context, fragment.getString(R.string.Please_enter_OTP));
            return;
        }

        LoaderManager.getInstance().show(); // Loader

        RekycVerifyOtpRequest verifyOtp = new RekycVerifyOtpRequest();
        verifyOtp.setXToken(xToken);
        verifyOtp.setOtp(otp.trim());
        // The txnId is whatever an earlier OTP step stored on the fragment.
        verifyOtp.setTxnId(AbhaDetailsFragment.getSmsCode(fragment));

        String rekycRequestId = UUID.randomUUID().toString();
        // For example, the name is the app's mobile number, an underscore and four digits for day
        // then month, so it changes daily.
        String rekycFileName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        String rekycRequestTime = DateUtils.formatNow("HH:mm:ss");

        AppUtils.logMessage("AbhaDetailsFragment", "Verify OTP for Rekyc request: " + new Gson().toJson(verifyOtp));

        AuthTokenManager authTokenManager = new AuthTokenManager(fragment.context, (refreshedToken, errorCode, errorMessage) -> {
            submitRekycVerifyOtp(verifyOtp, rekycRequestId, rekycRequestTime, rekycFileName, refreshedToken, errorCode, errorMessage);
        });
        authTokenManager.refreshToken();

    }
}
