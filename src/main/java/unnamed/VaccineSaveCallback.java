/*
 * Receives the add or update vaccine response enqueued by the adapter's submitVaccine. It hides
 * the loader first, then parses a successful body into AddUpdateVaccineResponseModel. A server
 * error is shown as a toast. Success refreshes the auth token and requests the member's full
 * vaccine list, which VaccineListCallback handles. Exceptions during parsing are only logged.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.requestmodels.VaccineRequestModel;
import apps.driefcase.com.responsemodels.AddUpdateVaccineResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VaccineSaveCallback implements Callback {

    /**
     * Shared with VaccineListCallback, which rebuilds this adapter's data.
     */
    final VaccineExpandableAdapter adapter;

    VaccineSaveCallback(VaccineExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        // Hidden before any check, so the loader goes away for every response, successful or not.
        LoaderManager.getInstance().hideLoader();
        // Unsuccessful responses and empty bodies end here with no message.
        if (response.isSuccessful()) {
            AppUtils.logMessage("ExpandableCustomAdapter", "res : " + response.body());
            if (response.body() != null) {
                try {
                    AddUpdateVaccineResponseModel baseModel = new AddUpdateVaccineResponseModel();
                    baseModel = (AddUpdateVaccineResponseModel)
                            new Gson().fromJson(response.body().toString(),
                                    baseModel.getClass());
                    if (baseModel.isError()) {
                        ToastHelper.getInstance().showToast(adapter.activity, baseModel.getMessage());
                    }
                    else {
                        VaccineRequestModel vaccineRequestModel = new VaccineRequestModel();
                        // The list request carries only the adapter's user id.
                        vaccineRequestModel.UserId = adapter.userId;
                        AppUtils.logMessage("VaccineMainActivity",
                                "Get vaccine data request: "
                                        + new Gson().toJson(vaccineRequestModel));
                        new AuthTokenManager(adapter.context, (token, statusCode, errorMessage) -> {
                            fetchVaccineList(vaccineRequestModel, token, statusCode, errorMessage);
                        }).refreshToken();
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failed call only hides the loader; no message is shown.
        LoaderManager.getInstance().hideLoader();
    }

    /**
     * Sends the list request with the refreshed token. VaccineListCallback is given this callback
     * so it can reach the adapter.
     */
    private void fetchVaccineList(VaccineRequestModel vaccineRequestModel, String token,
                                  int statusCode, String errorMessage) {
        Call<String> vaccine = ApiClient.getClient("").getService("").getAllVaccineByMember(token, vaccineRequestModel);
        vaccine.enqueue(new VaccineListCallback(this));
    }

}
