/*
 * Handles a district-list reply for LocationDataImpl. The body is mapped onto ErrorModel with
 * Gson, and its responseData, a JSON array of objects with name and code keys, becomes the owner's
 * districts list, which is then passed to the owner's view. The loader is dismissed on every
 * outcome.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.NameCodeWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DistrictsCallback implements Callback {
    final LocationDataImpl owner;

    DistrictsCallback(LocationDataImpl locationDataImpl) {
        owner = locationDataImpl;
    }

    @Override
    public void onFailure(Call call, Throwable e) {
        LoaderManager.getInstance().dismiss();
        // The cast requires owner.context to be an Activity. String.valueOf turns a null message
        // into the text "null" instead of failing.
        ToastHelper.getInstance().showMessage((Activity) owner.context, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().dismiss();
        AppUtils.logMessage("BloodStockListApiImpl", "getDistrict Reps: response.body(): " + (String) response.body());

        LoaderManager.getInstance().dismiss();
        if (response.isSuccessful()) {
            ErrorModel errorModel = null;
            errorModel = new ErrorModel();
            try {
                errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                // Only a positive errorCode is shown to the user. Zero or a negative code falls
                // through to parsing the data.
                if (errorModel.getErrorCode() > 0) {
                    ToastHelper.getInstance().showMessage((Activity) owner.context, errorModel.getErrorMessage());
                } else {
                    // A new list is assigned instead of clearing the old one, so a list the view
                    // already holds stays unchanged. The localized select entry with code "0"
                    // always sits at index 0, ahead of the server order.
                    owner.districts = new ArrayList();
                    NameCodeWrapper selectModel = new NameCodeWrapper();
                    selectModel.setName(owner.context.getString(R.string.select));
                    selectModel.setCode("0");
                    owner.districts.add(selectModel);
                    JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                    AppUtils.logMessage("LinkProviderImpl", "getDistrict: jsonArray.length(): " + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject districtJson = jsonArray.getJSONObject(i);
                        NameCodeWrapper pojo = new NameCodeWrapper();
                        pojo.setName(districtJson.getString("name"));
                        pojo.setCode(districtJson.getString("code"));
                        owner.districts.add(pojo);
                    }
                    AppUtils.logMessage("LinkProviderImpl", "getDistrict Resp:stateList.size(): " + owner.districts.size());
                    if (!owner.districts.isEmpty()) {
                        owner.view.showDistrict(owner.districts, owner.districtName, owner.districtCode);
                    }
                }
            } catch (Exception e) {
                // A parse failure, such as a missing name or code key, is only logged and the view
                // is not updated. owner.districts may then hold a partly filled list.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
}
