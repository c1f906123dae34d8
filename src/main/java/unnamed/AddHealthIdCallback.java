/*
 * Handles the reply to adding a new ABHA address. An error tells the view the link failed and
 * shows the service message, replacing an already linked message with a local string. Success sets
 * healthIdCreated on the AbhaLinkImpl and, after a token refresh, searches the new address as a
 * direct process.
 */
package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AddHealthIdCallback implements Callback {
    final AbhaLinkImpl linkImpl;
    final String healthId;
    AddHealthIdCallback(AbhaLinkImpl linkImpl, String healthId) {
        this.linkImpl = linkImpl;
        this.healthId = healthId;
    }

    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AddHealthIdApiImpl", "addHealthId response.code(): " + response.code());
        AppUtils.logMessage("AddHealthIdApiImpl", "addHealthId Resp: " + ((String) response.body()));

        try {
            if (response.isSuccessful()) {
                JSONObject responseBody = new JSONObject((String) response.body());
                if (responseBody.getBoolean("isError")) {
                    linkImpl.view.onAbhaLinkFailed();
                    String message = responseBody.getString("message");
                    if (message.contains("already linked")) {
                        message = linkImpl.context.getString(R.string.ABHA_Address_already_linked_to_other_account);
                    }

                    ToastHelper.getInstance().show((Activity) linkImpl.context, message);
                } else {
                    // With this flag set, later assign requests from the same AbhaLinkImpl send
                    // healthIdCreated as false.
                    linkImpl.healthIdCreated = true;
                    new AuthTokenManager(linkImpl.context, (authToken, errorCode, errorMessage) -> searchAbhaAfterAdd(healthId, authToken, errorCode, errorMessage)).refreshToken();
                }
            } else {
                // An unsuccessful status is reported as the address not being available; parse
                // errors are only logged.
                ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getString(R.string.ABHA_address_not_available));
            }
        } catch (Exception ex) {

            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
    }
    /**
     * Passing true as isDirectprocess lets the view tell this search apart from the searches
     * started by re-authorization, which pass false.
     */
    private void searchAbhaAfterAdd(String healthId, String authToken, int errorCode, String errorMessage) {
        linkImpl.searchAbhaAddress(healthId, authToken, true);
    }

    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getResources().getString(R.string.alert_network_error));
    }
}
