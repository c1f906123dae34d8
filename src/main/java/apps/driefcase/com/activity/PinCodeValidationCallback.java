/*
 * Handles the reply to a pin-code validation request by writing the returned city name into the
 * activity as its location. The loader is dismissed on every outcome, and error replies,
 * unsuccessful codes and null bodies change nothing.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.responsemodels.GetPinCodeValidationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.LoaderManager;
import com.google.gson.Gson;

class PinCodeValidationCallback implements Callback<String> {
    final AbhaAddressListActivity activity;

    PinCodeValidationCallback(AbhaAddressListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().dismiss();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                AppUtils.logMessage("Pincode Response", "" + response);
                try {
                    GetPinCodeValidationResponse responseModel = new Gson().fromJson(response.body(), GetPinCodeValidationResponse.class);
                    if (responseModel.isError()) {
                        AppUtils.logMessage("Pincode Response", "Error : " + responseModel.getMessage());
                    } else {
                        // A non-error reply needs a non-null Result; a null Result throws, and the
                        // exception is caught and logged below.
                        AbhaAddressListActivity.setLocation(activity, responseModel.Result.CityName);
                    }
                } catch (Exception e) {
                    // Parse errors are logged with the exception and leave the location unchanged.
                    AppUtils.logError("get profile details Res Error : ", e.getMessage(), e);
                }
            }
        }
    }
}
