package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parses like UserHealthIdCallback but passes AbhaAddressDetails objects unfiltered. It does not
 * dismiss the loader, because getHealthIdList never shows one.
 */
class HealthIdCallback implements Callback<String> {
    final UploadDocumentApiImpl outer;

    HealthIdCallback(UploadDocumentApiImpl outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        TimeFormatHelper.formatNow("HH:mm:ss");
        AppUtils.logMessage("UploadDocumentApiImpl", "getHealthIdList Resp: " + response.body());
        if (response.isSuccessful() && response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                if (jsonObject.has("error")) {
                    String error = jsonObject.getString("error");
                    if (!error.equalsIgnoreCase("null")) {
                        ToastHelper.getInstance().showMessage((Activity) outer.context, jsonObject.getString("error"));
                    } else if (jsonObject.has("abhaList")) {
                        ArrayList<AbhaAddressDetails> healthList = new ArrayList<>();
                        String abha = jsonObject.getString("abhaList");
                        if (!abha.equalsIgnoreCase("null")) {
                            JSONArray jarray = jsonObject.getJSONArray("abhaList");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);
                                AbhaAddressDetails details = new AbhaAddressDetails();
                                // There is no blank filter here, so a JSON null address is stored
                                // as the string "null".
                                details.setAbhaAddress(object.getString("abhaAddress"));
                                healthList.add(details);
                            }
                        }
                        // When abhaList is null, the view is called with an empty list.
                        outer.view.onHealthIdList(healthList);
                    }
                }
            } catch (Exception e) {
                ToastHelper.getInstance().showMessage((Activity) outer.context, outer.context.getString(R.string.something_went_wrong_in_response));
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {

    }
}
