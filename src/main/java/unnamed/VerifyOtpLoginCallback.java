package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginWithAbhaNumberVerifyRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VerifyOtpLoginCallback implements Callback {

    /**
     * The listener is OtpInputListener, whose searchCallback leads back to the fragment used in
     * the login search.
     */
    final OtpInputListener listener;
    final String requestId;
    final LoginWithAbhaNumberVerifyRequest request;
    final String requestTime;
    final String logTag;

    VerifyOtpLoginCallback(OtpInputListener listener, String requestId, LoginWithAbhaNumberVerifyRequest request, String requestTime, String logTag) {
        this.listener = listener;
        this.requestId = requestId;
        this.request = request;
        this.requestTime = requestTime;
        this.logTag = logTag;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        String line;
        // Unlike the generate-step callbacks, this logs every failure, not just timeouts, labelled
        // "Failure" with empty reply fields.
        line = AppConstants.buildLogLine("Failure", requestId, "cm/v3/abha/login/abhanumber/verifyOTP", new Gson().toJson(request), requestTime, "", "", "");
        AppUtils.logIfEnabled(line, logTag);
        LoaderManager.getInstance().hide();
        String message = listener.searchCallback.fragment.getString(R.string.unable_to_get_the_data_from_server);
        ToastHelper.getInstance().show((Activity) listener.searchCallback.fragment.context, message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String line;
        String message;
        ErrorModel errorModel;
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        // The reply is logged and the loader hidden before the result is examined, so both happen
        // on every path.
        line = AppConstants.buildLogLine("Success", requestId, "cm/v3/abha/login/abhanumber/verifyOTP", new Gson().toJson(request), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime);
        AppUtils.logIfEnabled(line, logTag);
        LoaderManager.getInstance().hide();

        AppUtils.logMessage("AbhaDetailsFragment", "verifyOtpToLogin Reps: response.body(): " + response.body());
        AppUtils.logMessage("AbhaDetailsFragment", "verifyOtpToLogin Reps: response.code(): " + response.code());

        if (response.isSuccessful()) {
            errorModel = new ErrorModel();
            errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            // Only positive codes are errors; zero and negative codes take the success path.
            if (errorModel.getErrorCode() > 0) {
                message = errorModel.getErrorMessage();
                // The test is case-sensitive: "OTP error occurred" is replaced by the local
                // message, but "Error: invalid OTP" is shown as is, since it contains neither
                // "Failed" nor lowercase "error".
                if (message.contains("Failed") || message.contains("error")) {
                    message = listener.searchCallback.fragment.getString(R.string.ABHA_services_unavailable_error);
                }
                ToastHelper.getInstance().show((Activity) listener.searchCallback.fragment.context, message);
            } else {
                AppUtils.logMessage("AbhaDetailsFragment", "verifyOtpToLogin Reps: errorModel.getResponseData(): " + errorModel.getResponseData());
                try {
                    // The dialog is stopped and the reference cleared before parsing, so the OTP
                    // dialog closes even if the token cannot be read.
                    if (AbhaDetailsFragment.getSmsCodeHelper(listener.searchCallback.fragment) != null) {
                        AbhaDetailsFragment.getSmsCodeHelper(listener.searchCallback.fragment).stop();
                        AbhaDetailsFragment.setSmsCodeHelper(listener.searchCallback.fragment, null);
                    }
                    JSONObject verifyResponse = new JSONObject(errorModel.getResponseData());
                    // optString gives an empty string when "token" is missing, and that empty
                    // value is still passed on to start re-KYC.
                    String xToken = verifyResponse.optString("token");
                    AbhaDetailsFragment.generateRekycOtpFor(listener.searchCallback.fragment, xToken);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    message = listener.searchCallback.fragment.getString(R.string.ABHA_services_unavailable_error);
                    ToastHelper.getInstance().show((Activity) listener.searchCallback.fragment.context, message);
                }
            }
        } else {
            // A non-2xx reply shows the same services-unavailable message as the parse-failure
            // path.
            message = listener.searchCallback.fragment.getString(R.string.ABHA_services_unavailable_error);
            ToastHelper.getInstance().show((Activity) listener.searchCallback.fragment.context, message);
        }
    }
}
