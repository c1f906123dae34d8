/*
 * Reports the result of saving the auto-link care-context preference: a successful reply with its
 * error flag set shows the error message, and otherwise the view gets the saved-selection text.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AutoLinkCareContextResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AutoLinkCallback implements Callback {
    final AbhaLinkImpl linkImpl;
    AutoLinkCallback(AbhaLinkImpl linkImpl) {
        this.linkImpl = linkImpl;
    }

    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("LinkAbhaImpl", "setAutoLinkCareContext Resp: " + (String) response.body());
        // An unsuccessful status shows nothing beyond hiding the loader.
        if (response.isSuccessful()) {
            AutoLinkCareContextResponse autoLinkCareContextResponse = new Gson().fromJson(((String) response.body()),AutoLinkCareContextResponse.class);

            if(autoLinkCareContextResponse.isError()){
                ToastHelper.getInstance().show((Activity) linkImpl.context, autoLinkCareContextResponse.getErrorMessage());
            } else {
                String message = linkImpl.context.getString(R.string.Selection_saved_successfully);
                linkImpl.view.onAutoLinkSaved(message);
            }

        }
    }

    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getResources().getString(R.string.alert_network_error));
    }
}
