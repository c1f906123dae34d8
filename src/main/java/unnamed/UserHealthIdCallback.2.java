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
 * Parses the user's ABHA address list into a String array for the view, dropping blank addresses.
 */
class UserHealthIdCallback implements Callback<String> {
    final UploadDocumentApiImpl outer;

    UserHealthIdCallback(UploadDocumentApiImpl outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        TimeFormatHelper.formatNow("HH:mm:ss");
        ProgressLoader.getInstance().dismiss();
        AppUtils.logMessage("UploadDocumentApiImpl", "getUserHealthIdList Resp: " + response.body());
        // A non-success status, a null body or a network failure produces neither a toast nor a
        // view callback.
        if (response.isSuccessful() && response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                // A body without an "error" key is ignored even if it has abhaList. getString
                // renders a JSON null as "null", so that string in any case means no error.
                if (jsonObject.has("error")) {
                    String error = jsonObject.getString("error");
                    if (!error.equalsIgnoreCase("null")) {
                        ToastHelper.getInstance().showMessage((Activity) outer.context, jsonObject.getString("error"));
                    } else if (jsonObject.has("abhaList")) {
                        ArrayList<AbhaAddressDetails> healthList = new ArrayList<>();
                        String abha = jsonObject.getString("abhaList");
                        // When abhaList is null, the view still receives a zero-length array.
                        if (!abha.equalsIgnoreCase("null")) {
                            JSONArray jarray = jsonObject.getJSONArray("abhaList");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);
                                String address = object.getString("abhaAddress");
                                // Empty and "null" addresses are skipped. For example, ["a@x", "",
                                // null] yields one item.
                                if (!address.isEmpty() && !address.equalsIgnoreCase("null")) {
                                    AbhaAddressDetails details = new AbhaAddressDetails();
                                    details.setAbhaAddress(object.getString("abhaAddress"));
                                    healthList.add(details);
                                }
                            }
                        }
                        String[] items = new String[healthList.size()];
                        if (healthList.isEmpty()) {
                            outer.view.onUserHealthIdList(items);
                        } else {
                            for (int j = 0; j < healthList.size(); j++) {
                                items[j] = healthList.get(j).getAbhaAddress();
                            }
                            outer.view.onUserHealthIdList(items);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure, including a missing abhaAddress key, shows the generic
                // response error.
                ToastHelper.getInstance().showMessage((Activity) outer.context, outer.context.getString(R.string.something_went_wrong_in_response));
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {

    }
}
