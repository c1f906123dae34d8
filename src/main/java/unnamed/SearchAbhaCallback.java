package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SearchAbhaCallback implements Callback {

    final AbhaDetailsFragment fragment;
    final String requestId;
    final LoginWithAbhaNumberRequestModel request;
    final String requestTime;
    final String logTag;
    /**
     * This is not used here; OtpInputListener reads it to build its log file name.
     */
    final String mobileNumber;

    SearchAbhaCallback(AbhaDetailsFragment fragment, String requestId, LoginWithAbhaNumberRequestModel request, String requestTime, String logTag, String mobileNumber) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.request = request;
        this.requestTime = requestTime;
        this.logTag = logTag;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        String line;
        if (t instanceof SocketTimeoutException) {
            // The timeout line has empty request JSON and request time, unlike the reply line
            // below.
            line = AppConstants.buildLogLine("Timeout", requestId, "cm/v3/register/abhanumber/generateOTP", "", "" , "", "", "");
            AppUtils.logIfEnabled(line, logTag);
        }
        LoaderManager.getInstance().hide();
        // Any failure, timeout or not, hides the loader and shows the same toast.
        ToastHelper.getInstance().show((Activity) fragment.context, fragment.context.getString(R.string.unable_to_get_the_data_from_server));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime;
        String line;
        responseTime = DateUtils.formatNow("HH:mm:ss");
        line = AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/login/abhanumber/generateOTP",  new Gson().toJson(request), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime);
        AppUtils.logIfEnabled(line, logTag);

        LoaderManager.getInstance().hide();

        AppUtils.logMessage("LoginWithAbha", "searchAndLoginWithAbha Resp: "+ response.body());

        if (response.isSuccessful()) {
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);

            // Only codes above zero count as errors, so zero and any negative code take the path
            // that opens the OTP dialog.
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().show((Activity) fragment.context, errorModel.getErrorMessage());
            } else {
                String txnId = "";
                String message = "";
                try {
                    JSONObject resJson = new JSONObject(errorModel.getResponseData());
                    // If txnId is absent, the fragment keeps the value stored earlier, and the
                    // check below tests that older value.
                    if (resJson.has("txnId")){
                        txnId = resJson.getString("txnId");
                        AbhaDetailsFragment.setSmsCode(fragment, txnId);
                    }
                    if (resJson.has("message")) {
                        message = resJson.getString("message");
                    }
                } catch (Exception e) {
                    // A parse error is only logged, and the flow goes on to the check below with
                    // whatever txnId and message were read.
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
                // A JSON null read through getString gives the text "null", so this test treats it
                // like an empty txnId and opens no dialog.
                if (!AbhaDetailsFragment.getSmsCode(fragment).isEmpty() && !AbhaDetailsFragment.getSmsCode(fragment).equalsIgnoreCase("null")) {
                    // The dialog is created only after the txnId is stored, because
                    // OtpInputListener reads it from the fragment when the OTP is submitted.
                    AbhaDetailsFragment.setSmsCodeHelper(fragment, new ProgressIndicator(fragment.context, new OtpInputListener(this)));
                    AbhaDetailsFragment.getSmsCodeHelper(fragment).setDismissible(false);
                    AbhaDetailsFragment.getSmsCodeHelper(fragment).show();
                    // The message is set after show. If responseData had no message, it is the
                    // empty string set above.
                    AbhaDetailsFragment.getSmsCodeHelper(fragment).setMessage(message);

                } else {
                    ToastHelper.getInstance().show((Activity) fragment.context, "OTP cannot be sent to your mobile number. Please try later.");
                }

            }

        } else {
            String message = fragment.context.getString(R.string.ABHA_services_unavailable_error);
            ToastHelper.getInstance().show((Activity) fragment.context, message);

        }

    }
}
