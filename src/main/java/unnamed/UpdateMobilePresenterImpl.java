/*
 * Runs a mobile-number change as OTP steps against the server. verifyOtp asks for an OTP and
 * stores the returned txnId. The verify methods send the typed OTP with that txnId. Confirming the
 * old number's OTP starts a new OTP request, and confirming the new number's OTP finishes the
 * activity. responseData centralises reply parsing and error toasts, so the callbacks only act on
 * a usable payload.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UpdateMobileNumberRequest;
import apps.driefcase.com.model.UpdateMobileNumberVerifyRequest;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests the OTP for a new mobile number (/v3/phr/profile/updatemobile/generateOTP) and verifies
 * it (/v3/phr/profile/updatemobile/verifyOTP). The transaction id of the last OTP sent is kept for
 * the verification. An OTP confirmed for the old number is followed by the OTP for the new one.
 */
public class UpdateMobilePresenterImpl implements UpdateMobilePresenter {
    /**
     * Cast to Activity for toasts and finish, so it must be an Activity.
     */
    private final Context context;
    private final UpdateMobileView view;
    /**
     * Shared between the request and verify steps; a verify call before any OTP request sends an
     * empty id.
     */
    private String txnId = "";

    public UpdateMobilePresenterImpl(Context context, UpdateMobileView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void verifyOtp(String mobile, String xToken, String authToken) {
        // Every path through both callbacks hides the loader again.
        LoaderManager.getInstance().showLoader();
        UpdateMobileNumberRequest request = new UpdateMobileNumberRequest();
        request.setXToken(xToken);
        request.setMobilenumber(mobile);
        AppUtils.logMessage("UpdateMobilePresenterImpl", "generateOTP Req: " + new Gson().toJson(request));
        ApiClient2.client("").api("").generateUpdateMobileOtp(authToken, request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().hideLoader();
                JSONObject data = responseData(response);
                if (data != null) {
                    // Overwrites the stored id, so a later verify always uses the latest OTP
                    // request.
                    txnId = data.optString("txnId");
                    // The second argument is always false here, whichever number the OTP went to.
                    view.onOtpRequested(mobile, false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hideLoader();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
            }
        });
    }

    @Override
    public void verifyOldNumberOtp(String mobile, String otp, String xToken, String authToken) {
        // Chains straight into a new OTP request for the same mobile, reusing both tokens.
        verify(otp, xToken, authToken, () -> verifyOtp(mobile, xToken, authToken));
    }

    @Override
    public void verifyNewNumberOtp(String mobile, String otp, String xToken, String authToken) {
        // The last step; closing the screen ends the flow.
        verify(otp, xToken, authToken, () -> ((Activity) context).finish());
    }

    private void verify(String otp, String xToken, String authToken, Runnable next) {
        LoaderManager.getInstance().showLoader();
        UpdateMobileNumberVerifyRequest request = new UpdateMobileNumberVerifyRequest();
        request.setOtp(otp);
        // Reads the field at send time, so it must follow a successful verifyOtp.
        request.setTxnId(txnId);
        request.setXToken(xToken);
        ApiClient2.client("").api("").verifyUpdateMobileOtp(authToken, request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LoaderManager.getInstance().hideLoader();
                JSONObject data = responseData(response);
                // A null result has already been shown to the user by responseData, so nothing
                // more happens and the dialog stays open.
                if (data != null) {
                    view.dismissOtpDialog();
                    ToastHelper.getInstance().show((Activity) context, data.optString("message"));
                    // Runs after the dialog is closed and the server's message is shown.
                    next.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LoaderManager.getInstance().hideLoader();
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
            }
        });
    }

    /** The reply's responseData; on an error code its message is shown and null is returned. */
    private JSONObject responseData(Response<String> response) {
        try {
            if (response.isSuccessful() && response.body() != null) {
                ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                // Only positive codes count as errors; zero and negative codes go on to parse the
                // data.
                if (errorModel.getErrorCode() > 0) {
                    ToastHelper.getInstance().show((Activity) context, errorModel.getErrorMessage());
                    // Returns before the generic toast below, so the user sees only the server's
                    // message.
                    return null;
                }
                return new JSONObject(errorModel.getResponseData());
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        // Reached for unsuccessful replies, empty bodies and parse failures.
        ToastHelper.getInstance().show((Activity) context, context.getString(R.string.something_went_wrong_in_response));
        return null;
    }
}
