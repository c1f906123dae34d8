/*
 * Handles the reply to the linked-address list request: it writes one log line that pairs the
 * request with its response or timeout, hides the loader, and turns the abhaList array into
 * AbhaAddressDetails entries for the view. The constructor values come from
 * AbhaLinkImpl.sendHealthIdListRequest, so the log line can hold the caller's mobile number, the
 * request body and the time of the request.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.MainUserIdRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AbhaListCallback implements Callback {
    final AbhaLinkImpl linkImpl;
    final String mobileNumber;
    final MainUserIdRequest request;
    final String requestTime;
    final String logStreamName;
    AbhaListCallback(AbhaLinkImpl linkImpl, String mobileNumber, MainUserIdRequest request, String requestTime, String logStreamName) {
        this.linkImpl = linkImpl;
        this.mobileNumber = mobileNumber;
        this.request = request;
        this.requestTime = requestTime;
        this.logStreamName = logStreamName;
    }

    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        // The log line is written for every response, successful or not, before any parsing.
        String logMessage = AppConstants.buildLogLine(
                "Success",
                mobileNumber,
                "ndhm/get/user/family/abha-list",
                (new Gson()).toJson(request),
                requestTime,
                String.valueOf(response.code()),
                (String) response.body(),
                responseTime
        );
        AppUtils.logIfEnabled(logMessage, logStreamName);
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("LinkAbhaImpl", "getHealthIdList Resp: " + response.body());

            if (response.body() != null) {

                try {
                    JSONObject responseJson = new JSONObject((String) response.body());
                    // The list is read only when the body has an error key whose value is the text
                    // null. A real error text is shown as a toast, and a body with no error key
                    // shows nothing at all.
                    if (responseJson.has("error")) {
                        if (!responseJson.getString("error").equalsIgnoreCase("null")) {
                            ToastHelper.getInstance().show((Activity) linkImpl.context, responseJson.getString("error"));
                            return;
                        }

                        if (responseJson.has("abhaList")) {
                            // An abhaList value of the text null means there is no list, and the
                            // view is not called.
                            if (!responseJson.getString("abhaList").equalsIgnoreCase("null")) {
                                JSONArray jsonArray = responseJson.getJSONArray("abhaList");
                                ArrayList<AbhaAddressDetails> healthIdList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject abhaJson = jsonArray.getJSONObject(i);
                                    // Entries with an empty abhaAddress are skipped, so an array
                                    // with no valid entries never calls the view. A missing key or
                                    // a non-boolean isLockerSetup throws and ends in the catch
                                    // below.
                                    if(!abhaJson.getString("abhaAddress").isEmpty()) {
                                        AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
                                        abhaAddressDetails.setUserId(abhaJson.getString("userId"));
                                        abhaAddressDetails.setAbhaAddress(abhaJson.getString("abhaAddress"));
                                        abhaAddressDetails.setLockerSetup(abhaJson.getBoolean("isLockerSetup"));
                                        healthIdList.add(abhaAddressDetails);
                                        linkImpl.view.showHealthIdList(healthIdList);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any parse failure, including one bad entry partway through the array, shows
                    // the generic bad-response toast.
                    ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getString(R.string.something_went_wrong_in_response));
                }
            }

        }
    }

    public void onFailure(Call call, Throwable throwable) {
        // Only timeouts are logged, with the code, body and response time left empty; every
        // failure hides the loader and shows the network error.
        if (throwable instanceof SocketTimeoutException) {
            String logc = AppConstants.buildLogLine(
                    "Timeout",
                    mobileNumber,
                    "ndhm/get/user/family/abha-list",
                    (new Gson()).toJson(request),
                    requestTime,
                    "",
                    "",
                    ""
            );
            AppUtils.logIfEnabled(logc, logStreamName);
        }
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().show((Activity) linkImpl.context, linkImpl.context.getString(R.string.alert_network_error));

    }
}
