package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AutoLinkCareContextResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Server errors are shown as sent; success goes to the view with the localized saved message.
 */
class AutoLinkCallback implements Callback {
    final AbhaLinkImpl outer;
    AutoLinkCallback(AbhaLinkImpl outer) {
        this.outer = outer;
    }

    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("LinkAbhaImpl", "setAutoLinkCareContext Resp: " + (String) response.body());
        if (response.isSuccessful()) {
            AutoLinkCareContextResponse autoLinkCareContextResponse = new Gson().fromJson(((String) response.body()),AutoLinkCareContextResponse.class);

            // The error message comes from the mapped response, not from a local string.
            if(autoLinkCareContextResponse.isError()){
                ToastHelper.getInstance().show((Activity) outer.context, autoLinkCareContextResponse.getErrorMessage());
            } else {
                String message = outer.context.getString(R.string.Selection_saved_successfully);
                outer.view.onAutoLinkSaved(message);
            }

        }
    }

    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) outer.context, outer.context.getResources().getString(R.string.alert_network_error));
    }
}
