/*
 * Handles the response of the ABHA address-list call that AbhaTokenHandler.fetchHealthIdList
 * starts: the loader is always hidden, a reported error is shown as a toast, and otherwise the
 * addresses are copied into a String array for the handler's listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds its handler to reach the context for toasts and the listener for results.
 */
class HealthIdListCallback implements Callback{
    final AbhaTokenHandler handler;

    HealthIdListCallback(AbhaTokenHandler handler_) {
        handler = handler_;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();

        AppUtils.logMessage("ConsentRequestImpl",
                "getHealthIdList Resp: " + ((String) response.body()));

        if (response.isSuccessful()) {

            if (response.body() != null) {
                try {
                    JSONObject healthIdResponse = new JSONObject((String) response.body());
                    // A successful body without an "error" key, a non-2xx status or an empty body
                    // only hides the loader.
                    if (healthIdResponse.has("error")) {
                        // org.json's getString turns a JSON null into the text "null", so both a
                        // null and the string "null" mean no error.
                        if (!healthIdResponse.getString("error").equalsIgnoreCase("null")) {
                            ToastHelper.getInstance().show(
                                    (Activity) handler.context, healthIdResponse.getString("error"));
                            return;
                        } else {
                            // Without "abhaAddressList" the listener is not called.
                            if (healthIdResponse.has("abhaAddressList")) {
                                ArrayList<AbhaAddressDetails> healthIdList = new ArrayList<>();
                                // A null list still delivers an empty array; a list of three
                                // objects gives an array of length three in the same order.
                                if (!healthIdResponse.getString("abhaAddressList")
                                        .equalsIgnoreCase("null")) {

                                    JSONArray list = healthIdResponse.getJSONArray("abhaAddressList");

                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject item = list.getJSONObject(i);

                                        AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();

                                        // An item without "abhaAddress" throws, and the whole
                                        // response falls to the generic toast below.
                                        abhaAddressDetails.setAbhaAddress(item.getString("abhaAddress"));
                                        healthIdList.add(abhaAddressDetails);
                                    }
                                }
                                String[] healthIds = new String[healthIdList.size()];
                                if (!healthIdList.isEmpty()) {
                                    for (int i = 0; i < healthIdList.size(); i++) {
                                        healthIds[i] = healthIdList.get(i).getAbhaAddress();
                                    }
                                }

                                AppUtils.logMessage("ConsentRequestImpl",
                                        "healthIds.length: " + healthIds.length);
                                handler.listener.onHealthIdsLoaded(healthIds);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any JSON error shows a generic toast; the listener is not called.
                    ToastHelper.getInstance().show((Activity) this.handler.context, this.handler.context.getString(R.string.something_went_wrong_in_response));
                }
            }
        }
    }
}
