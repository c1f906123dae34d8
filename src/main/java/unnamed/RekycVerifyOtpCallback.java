package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RekycVerifyOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RekycVerifyOtpCallback implements Callback {

    /**
     * Like the other verify callbacks, this reaches the fragment through the listener that
     * enqueued the request.
     */
    final RekycVerifyOtpListener listener;
    final String requestId;
    final RekycVerifyOtpRequest request;
    final String requestTime;
    final String logTag;

    RekycVerifyOtpCallback(RekycVerifyOtpListener listener, String requestId, RekycVerifyOtpRequest request, String requestTime, String logTag) {
        this.listener = listener;
        this.requestId = requestId;
        this.request = request;
        this.requestTime = requestTime;
        this.logTag = logTag;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // On failure the loader is hidden and an error is shown.
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) listener.fragment.context, listener.fragment.context.getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String line;
        String responseTime;

        responseTime = DateUtils.formatNow("HH:mm:ss");
        line = AppConstants.buildLogLine("Success", requestId, "cm/v3/abha/profile/rekyc/verifyOTP", new Gson().toJson(request), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime);
        AppUtils.logIfEnabled(line, logTag);

        LoaderManager.getInstance().hide();

        AppUtils.logMessage("AbhaDetailsFragment", "Verify OTP for Rekyc response: " + response.body());

        // A non-2xx reply, or a null body, stops after logging and hiding the loader.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() == 0) {

                    // The alternate dialog is checked for null and then cleared after stopping, so
                    // a repeated success does not call stop on a dialog that is already gone.
                    if (AbhaDetailsFragment.getSmsCodeHelperAlt(listener.fragment) != null) {
                        AbhaDetailsFragment.getSmsCodeHelperAlt(listener.fragment).stop();
                        AbhaDetailsFragment.setSmsCodeHelperAlt(listener.fragment, null);
                    }

                    // The files are deleted before the token action is dispatched, so that action
                    // runs without them.
                    AppUtils.deleteTextFiles(listener.fragment.context);
                    AbhaDetailsFragment.dispatchTokenActionFor(listener.fragment, listener.fragment.abhaAddress, AbhaDetailsFragment.getAbhaNumber(listener.fragment), 0);
                    // Here responseData is treated as plain message text and shown directly, not
                    // parsed as JSON as in the other callbacks.
                    ToastHelper.getInstance().show((Activity) listener.fragment.context, errorModel.getResponseData());

                } else {

                    ToastHelper.getInstance().show((Activity) listener.fragment.context, errorModel.getErrorMessage());


                }
            }
        }
    }
}
