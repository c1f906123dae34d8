package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the updatehealthidnumber reply. Only a 2xx reply with error code 0 shows successMessage
 * and clears the cached item list and text files. All other replies and failures only close the
 * loader.
 */
class UpdateHealthIdCallback implements Callback {
    final AbhaDetailsFragment fragment;
    final String requestTag;
    final UpdateHealthIdNumberRequest request;
    final String requestCode;
    final String logTag;
    final String successMessage;

    UpdateHealthIdCallback(AbhaDetailsFragment fragment, String requestTag, UpdateHealthIdNumberRequest request, String requestCode, String logTag, String successMessage) {
        this.fragment = fragment;
        this.requestTag = requestTag;
        this.request = request;
        this.requestCode = requestCode;
        this.logTag = logTag;
        this.successMessage = successMessage;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            // Unlike the success log, the timeout line carries no request body or request code.
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestTag, "cm/v3/phr/profile/updatehealthidnumber", "", "", "", "", ""), logTag);
        }
        LoaderManager.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestTag, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(request), requestCode, response.code() + "", (String) response.body(), timestamp), logTag);
        LoaderManager.getInstance().dismiss();
        AppUtils.logMessage("AbhaDetailsFragment", "updateHealthIdNumber Resp Code: " + response.code());
        AppUtils.logMessage("AbhaDetailsFragment", "updateHealthIdNumber Resp: " + ((String) response.body()));
        if (response.isSuccessful() && response.body() != null) {
            try {
                new ErrorModel();
                ErrorModel errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() == 0) {
                    ToastHelper.getInstance().show((Activity) this.fragment.context, this.successMessage);
                    DriefCaseApplication.setItemList(null);
                    AppUtils.deleteTextFiles(this.fragment.context);
                }
            } catch (Exception e) {
                // Parse failures are only logged. No toast is shown and the cached data stays.
                AppUtils.logMessage("AbhaDetailsFragment", "Error: " + e.getMessage());
            }
        }
    }
}
