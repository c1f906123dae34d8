/*
 * Turns the consent document list response into ConsentDocumentDetail objects and reports them, or
 * an error, to the listener of the ConsentDocListApiImpl it was created with. Every outcome first
 * dismisses the progress loader. A failed call or an unsuccessful HTTP status stops there and
 * calls no listener method. A successful response is parsed as JSON text.
 */
package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ConsentDocumentDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the response of the consent document list request.
 */

class ConsentDocListCallback implements Callback {

    /**
     * Source of the listener and context of the request that started this call.
     */
    final ConsentDocListApiImpl api;

    ConsentDocListCallback(ConsentDocListApiImpl api) {
        this.api = api;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        ProgressLoader.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        ProgressLoader.getInstance().dismiss();
        AppUtils.logMessage("ConsentDocListApiImpl", "ConsentDocList Resp: " + response);
        if (response.isSuccessful()) {
            AppUtils.logMessage("ConsentDocListApiImpl", "ConsentDocList Resp: " + response.body());
            ArrayList<ConsentDocumentDetail> consentDocList = new ArrayList<>();
            try {
                // The body is cast to String. A non-String body, malformed JSON or a missing
                // isError key lands in the catch below and produces the generic error.
                JSONObject jsonObject = new JSONObject((String) response.body());

                boolean isError = jsonObject.getBoolean("isError");
                if (isError) {
                    String message = jsonObject.getString("errorMsg");
                    api.callback.onConsentDocListError(message);
                } else {

                    JSONArray consentDocArray = jsonObject.getJSONArray("consentDocumentList");

                    AppUtils.logMessage("ConsentDocListApiImpl", "consentDocList.length(): " + consentDocArray.length());
                    // An empty list shows a no-data toast and still reports the empty list to the
                    // listener.
                    if (consentDocArray.length() == 0) {
                        ToastHelper.getInstance().show((Activity) api.context, api.context.getString(R.string.no_data));
                    }

                    for (int index = 0; index < consentDocArray.length(); ++index) {
                        JSONObject documentJson = consentDocArray.getJSONObject(index);

                        // Keys must match the response exactly, including documenType. A missing
                        // key throws, and the catch below reports an error to the listener for the
                        // whole response.
                        ConsentDocumentDetail consentDocumentDetail =
                                new ConsentDocumentDetail(documentJson.getString("documentId"),
                                        documentJson.getString("userId"), documentJson.getString("userName"),
                                        documentJson.getString("doctorName"), documentJson.getString("documentDate"),
                                        documentJson.getString("documenType"), documentJson.getString("labName"));
                        consentDocList.add(consentDocumentDetail);
                    }
                    api.callback.onConsentDocListReceived(consentDocList);
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                // The exception text goes only to the log; the listener gets the localized generic
                // message, and documents parsed before the failure are dropped.
                api.callback.onConsentDocListError(api.context.getString(R.string.something_went_wrong));
            }
        }
    }

}
