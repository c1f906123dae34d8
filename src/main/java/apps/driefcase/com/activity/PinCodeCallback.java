/*
 * Handles the reply to a pin code lookup made from the profile wizard. The loader is hidden first
 * on both failure and response, and a successful body is then read as JSON text. When IsError is
 * false, the whole body is mapped with Gson, and the city name and city id from its Result are
 * both written into the wizard so the two stay in step. When IsError is true, only its Message, if
 * present, is shown.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.responsemodels.GetPinCodeValidationResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class PinCodeCallback implements Callback {

    final Create_Edit_Profile_Wizard_One wizard;

    PinCodeCallback(Create_Edit_Profile_Wizard_One wizard) {
        this.wizard = wizard;
    }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Failure only hides the loader: no message is shown and the city field and id keep
            // their earlier values.
            LoaderManager.getInstance().hideLoader();
        }

        @Override
        public void onResponse(Call call, Response response) {
            LoaderManager.getInstance().hideLoader();


            JSONObject jsonObject;
            if (response.isSuccessful() && response.body() != null) {
                AppUtils.logMessage("Create_Edit_Profile_Wizard_One", "Pincode Response:- " + (String) response.body());
                try {
                    jsonObject = new JSONObject((String) response.body());
                    // A body without an IsError key is ignored entirely.
                    if (jsonObject.has("IsError")) {
                        if (!jsonObject.getBoolean("IsError")) {
                            GetPinCodeValidationResponse getPinCodeValidationResponse=new GetPinCodeValidationResponse();
                            Gson jsonMapper=new Gson();
                                getPinCodeValidationResponse=jsonMapper.fromJson((String) response.body(),GetPinCodeValidationResponse.class);
                            Create_Edit_Profile_Wizard_One.getCityField(wizard).setText(getPinCodeValidationResponse.Result.CityName);
                            Create_Edit_Profile_Wizard_One.setCityId(wizard,getPinCodeValidationResponse.Result.CityId);
                        } else if (jsonObject.has("Message")) {
                            ToastHelper.getInstance().showToast(wizard, jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception exc) {
                    // Malformed JSON or a missing Result ends here and is only logged, leaving the
                    // city unchanged.
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", exc);
                }
            }
        }

}
