/*
 * Handles the server's reply to a re-KYC OTP request. A successful reply carries JSON whose
 * responseData is itself a JSON string; its message and txnId, plus the x-token given at
 * construction, go to AbhaDetailsFragment.startSmsHelperAltFor to start the next OTP step. Network
 * failures and non-2xx replies hide the loader and show a toast. A reply with a non-zero error
 * code, or with no body, only hides the loader.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GenerateRekycOtpCallback implements Callback {

    final AbhaDetailsFragment fragment;
    /**
     * The x-token is not read here; it is passed unchanged to startSmsHelperAltFor so the
     * following step can send it.
     */
    final String xToken;

    GenerateRekycOtpCallback(AbhaDetailsFragment fragment, String xToken) {
        this.fragment = fragment;
        this.xToken = xToken;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failures hide the loader and inform the user.
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) fragment.context, fragment.context.getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {

        LoaderManager.getInstance().hide();

        AppUtils.logMessage("AbhaDetailsFragment", "Generate OTP for Rekyc response: " + response.body());

        if (response.isSuccessful()) {
            if (response.body() != null) {
                // The body is parsed as an ErrorModel envelope, and error code 0 is the only value
                // that leads on to the next step.
                ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() == 0) {
                    try {

                        // optString returns an empty string for a missing key, so a reply without
                        // txnId still proceeds, with an empty txnId.
                        JSONObject resJson = new JSONObject(errorModel.getResponseData());
                        String message = resJson.optString("message");
                        String txnId = resJson.optString("txnId");


                        AbhaDetailsFragment.startSmsHelperAltFor(fragment, xToken, message, txnId);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().show((Activity) fragment.context, fragment.context.getString(R.string.something_went_wrong_in_response));
                    }
                }
            }
        } else {
            ToastHelper.getInstance().show((Activity) fragment.context, fragment.context.getString(R.string.something_went_wrong_in_response));
        }
    }
}
