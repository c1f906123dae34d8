/*
 * Validates a pin code through the server and, when the reply names a city, stores that city name
 * on the dashboard. The loader is hidden on both success and failure.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.responsemodels.GetPinCodeValidationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PinCodeValidationCallback implements Callback {

    final DashboardFragment dashboard;

    PinCodeValidationCallback(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            AppUtils.logMessage("Pincode Response", "" + response);
            try {
                GetPinCodeValidationResponse pincodeResp = new Gson().fromJson((String) response.body(), GetPinCodeValidationResponse.class);
                // When isError is true, nothing is changed and no message is shown.
                if (!pincodeResp.isError()) {
                    // An empty city name, a null one or the literal text "null" leaves the stored
                    // city unchanged.
                    if (pincodeResp.Result.CityName == null || pincodeResp.Result.CityName.isEmpty()
                            || pincodeResp.Result.CityName.equalsIgnoreCase("null")) {
                        return;
                    }
                    DashboardFragment.setUserCity(dashboard, pincodeResp.Result.CityName);
                }
            } catch (Exception e) {
                AppUtils.logError("get profile details Res Error : ", e.getMessage(), e);
            }
        }
    }
}
