/*
 * Receives the result of the OTP request sent by ForgotAbhaNumberActivity and acts on it once the
 * call ends. Both outcomes first hide the loader the activity showed. A 2xx body is a JSON string
 * parsed into ErrorModel. A positive error code shows the server's message; otherwise the txnId
 * read from responseData opens VerifyOtp along with the number and the activity's KYC values, and
 * the activity is finished. Network failures and non-2xx replies both show the same generic
 * unavailable message.
 */
package apps.driefcase.com.activity;

import android.content.Intent;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/*******************************************************************************
 * FileName:    OtpResponseCallback
 * Description: This class handles the OTP response callback.
 * 
 *******************************************************************************/
class OtpResponseCallback implements Callback
{

    /**
     * Kept to show toasts, read the KYC getters, start VerifyOtp and finish the screen.
     */
    private final ForgotAbhaNumberActivity activity;
    /**
     * The number the OTP was requested for, forwarded to the verification screen.
     */
    private final String mobileNumber;

    OtpResponseCallback(ForgotAbhaNumberActivity activity, String mobileNumber)
    {
        this.activity = activity;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onFailure(Call call, Throwable t)
    {
        LoaderManager.getInstance().hideLoader();

        String errorMessage = this.activity.getString(R.string.ABHA_services_unavailable_error);

        ToastHelper.getInstance().showMessage(activity, errorMessage);
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        DateUtils.formatNow("HH:mm:ss");

        LoaderManager.getInstance().hideLoader();
        AppUtils.logMessage("ForgotAbhaNumberActivity", "generateOtpForgotAbhaNumber Resp Code: " + response.code());
        AppUtils.logMessage("ForgotAbhaNumberActivity", "generateOtpForgotAbhaNumber Resp: " + response.body());
        // isSuccessful covers only 2xx codes; the raw Callback type is why the body has to be cast
        // to String before Gson can parse it.
        if (response.isSuccessful())
        {
            ErrorModel errorModel = new ErrorModel();

            Gson jsonMapper = new Gson();
            errorModel = (ErrorModel) jsonMapper.fromJson((String) response.body(), ErrorModel.class);

            // Only an error code greater than zero counts as a failure; zero or a negative value
            // takes the success path.
            if (errorModel.getErrorCode() > 0)
                ToastHelper.getInstance().showMessage(activity, errorModel.getErrorMessage());
            else {
                try {
                    // responseData is itself a JSON string. A missing txnId throws, the exception
                    // is only logged, and the user stays on the current screen with no message.
                    JSONObject jObject = new JSONObject(errorModel.getResponseData());
                    String txnId = jObject.getString("txnId");

                    Intent verifyOTP = new Intent(activity, VerifyOtp.class);
                    verifyOTP.putExtra("forgotAbhaRequest", true);
                    verifyOTP.putExtra("forgotAbhaTransactionId", txnId);
                    verifyOTP.putExtra("mobileNumber", mobileNumber);
                    verifyOTP.putExtra("isKycVerification", activity.isKycVerification());
                    verifyOTP.putExtra("x_token_kyc", activity.getKycToken());
                    verifyOTP.putExtra("userIdKyc", activity.getUserIdKyc());
                    verifyOTP.putExtra("abhaAddress", activity.getAbhaAddress());
                    activity.startActivity(verifyOTP);
                    // Finishing removes the mobile-number screen, so back from verification does
                    // not return to it.
                    activity.finish();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
        else
        {
            // A non-2xx reply shows the same message as a network failure, without the response
            // code.
            String errorMessage = this.activity.getString(R.string.ABHA_services_unavailable_error);

            ToastHelper.getInstance().showMessage(activity, errorMessage);
        }
    }
}
