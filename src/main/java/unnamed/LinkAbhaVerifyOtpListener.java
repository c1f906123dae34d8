package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.LinkAbhaNumberVerifyOtpRequest;

import java.util.UUID;

import retrofit2.Call;

class LinkAbhaVerifyOtpListener implements AbhaLoadListener {

    /**
     * This fragment is also used by LinkAbhaVerifyOtpCallback through this listener.
     */
    final AbhaDetailsFragment fragment;

    LinkAbhaVerifyOtpListener(AbhaDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This runs from the token-refresh callback, so the first header argument is the freshly
     * obtained token.
     */
    private void submitLinkVerifyOtp(String otp, LinkAbhaNumberVerifyOtpRequest verifyOtpReq, String linkRequestId, String linkRequestTime, String linkFileName, String xToken, int errorCode, String errorMessage) {
        HealthApi linkAbhaApi = CmApiFactory.getClient("").getService("");
        // The fragment's x-token is sent both inside the request body and as the final call
        // argument. The refreshed token is sent as the first argument.
        Call<String> verifyLinkOtpCall = linkAbhaApi.verifyAbhaNumberLinkOtp(xToken, AppUtils.buildLogStreamName(), otp.trim(), verifyOtpReq, AbhaDetailsFragment.getXToken(fragment));
        verifyLinkOtpCall.enqueue(new LinkAbhaVerifyOtpCallback(this, linkRequestId, verifyOtpReq, linkRequestTime, linkFileName));
    }

    @Override
    public void onOtpCancelled(String otp) {
        // No action needed.
    }

    @Override
    public void onAuthTokenReceived(String otp) {
        // Trimming first makes whitespace-only input count as blank. In that case no loader is
        // shown and no request is built.
        if (otp.trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) fragment.context, fragment.getString(R.string.Please_enter_OTP));
            return;
        }

        LoaderManager.getInstance().show(); // Loader

        LinkAbhaNumberVerifyOtpRequest verifyOtpReq = new LinkAbhaNumberVerifyOtpRequest();
        verifyOtpReq.setXToken(AbhaDetailsFragment.getXToken(fragment));
        verifyOtpReq.setOtp(otp.trim());
        // The txnId is whatever an earlier OTP step stored on the fragment.
        verifyOtpReq.setTxnId(AbhaDetailsFragment.getSmsCode(fragment));
        verifyOtpReq.setAuthMode("MOBILE");

        // The id, log file name and time are fixed here, before the token refresh, so the logged
        // request time does not include the refresh delay.
        String linkRequestId = UUID.randomUUID().toString();
        // The "ddMM" pattern adds the day and month as four digits, so all requests on the same
        // day share one log name.
        String linkFileName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        String linkRequestTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("AbhaDetailsFragment", "Verify OTP for link ABHA request: " + new Gson().toJson(verifyOtpReq));

        AuthTokenManager authTokenManager = new AuthTokenManager(fragment.context, (refreshedToken, errorCode, errorMessage) -> {
            submitLinkVerifyOtp(otp, verifyOtpReq, linkRequestId, linkRequestTime, linkFileName, refreshedToken, errorCode, errorMessage);
        });
        authTokenManager.refreshToken();

    }
}
