package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the "generate OTP to re-activate ABHA" request.
 *
 * - Timeout failures and every response are logged.
 * - Non-success or null body -> no-op.
 * - errorCode > 0 -> message shown.
 * - txnId present (not empty and not "null") -> passed on to the flow view.
 * - txnId missing -> "your_ABHA_cannot_be_reactivated_at_the_moment" shown.
 * - Parse errors -> logged only.
 */
class ReactivateOtpCallback implements Callback {

    final ReactivateOtpListener listener;

    ReactivateOtpCallback(ReactivateOtpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().dismiss();
        // Only timeouts are logged; any other failure just dismisses the loader with no message
        // shown.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout",
                    listener.userIdentifier, "cm/v3/abha/profile/reactivate/generateOTP",
                    "", "", "", "", ""), listener.token);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The time is captured before dismissing the loader and logging, so it marks when the
        // response arrived.
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().dismiss();
        AppUtils.logMessage("VerifyOtpImpl", "Generate OTP to re-activate ABHA response: " + response.body());
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success",
                listener.userIdentifier, "cm/v3/abha/profile/reactivate/generateOTP",
                new Gson().toJson(listener.requestModel), listener.clientInfo,
                String.valueOf(response.code()), (String) response.body(), responseTime), listener.token);

        // This check comes after logging, so non-success and empty responses are still logged
        // before being dropped.
        if (!response.isSuccessful() || response.body() == null) return;

        try {
            ErrorModel errorModel = new ErrorModel();
            // A successful HTTP response can still carry a server-side error, marked by errorCode > 0.
            errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().show((android.app.Activity) listener.presenter.context, errorModel.getErrorMessage());
                return;
            }

            // The payload is a JSON string inside responseData. A parse failure of the body or of
            // the payload reaches the catch and is only logged, with no toast.
            JSONObject object = new JSONObject(errorModel.getResponseData());
            String txnId;
            if (object.has("txnId")) {
                txnId = object.getString("txnId");
            } else {
                txnId = "";
            }
            // Android's JSONObject returns "null" for a JSON null, so that text counts as missing.
            if (txnId.isEmpty() || txnId.equalsIgnoreCase("null")) {
                ToastHelper.getInstance().show((android.app.Activity) listener.presenter.context,
                        listener.presenter.context.getString(R.string.your_ABHA_cannot_be_reactivated_at_the_moment_please_try_later));
                return;
            }
            // The second argument is always empty here.
            listener.presenter.flowView.onReactivateOtpGenerated(txnId, "",
                    listener.userIdentifier);
        } catch (Exception e) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
        }
    }
}
