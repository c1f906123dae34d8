/*
 * Handles the subscription-details response for ActiveSubscriptionRequestEditActivity. It hides
 * the loader, logs the exchange, and shows a message for statuses 401, 400 and 500. On other 2xx
 * responses it stores the parsed model on the activity and rebuilds its provider list.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.GetSubscriptionDetailsRequest;
import apps.driefcase.com.model.UserLockerSubscriptionModel;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.DateUtils;
import unnamed.AppConstants;
import unnamed.ToastHelper;

class SubscriptionDetailCallback implements Callback<String> {
    private final ActiveSubscriptionRequestEditActivity owner;
    private final String strMobileNumber;
    private final GetSubscriptionDetailsRequest request;
    private final String strSendReqTime;
    private final String strSendReqDate;

    SubscriptionDetailCallback(ActiveSubscriptionRequestEditActivity owner,
                        String mobile, GetSubscriptionDetailsRequest request,
                        String sendTime, String sendDate) {
        this.owner = owner;
        this.strMobileNumber = mobile;
        this.request = request;
        this.strSendReqTime = sendTime;
        this.strSendReqDate = sendDate;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Hidden first, so the loader shown in fetchSubscriptionDetails goes away whatever the
        // outcome.
        LoaderManager.getInstance().hide();
        String strResponseTime = DateUtils.formatNow("HH:mm:ss");

        String strResponse = response.body();
        int intResponseCode = response.code();
        String strStatus = "Success";
        // Logs every response before its status is checked.
        String logCode = AppConstants.buildLogLine(strStatus, strMobileNumber,"ndhm/get/subscription-requests/details", new Gson().toJson(request), strSendReqTime, String.valueOf(intResponseCode), strResponse, strResponseTime);
        AppUtils.logIfEnabled(logCode, strSendReqDate);

        AppUtils.logMessage("ActiveSubscriptionRequestEditActivity", "getSubscriptionDetail Reps: response.code(): " + response.code());
        AppUtils.logMessage("ActiveSubscriptionRequestEditActivity", "getSubscriptionDetail Reps: response.body(): " + response.body());

        // Known error statuses are tested before success; other failing statuses such as 404 end
        // silently.
        if (response.code() == 401) {
            ToastHelper.getInstance().showMessage((Activity) owner.hostContext, owner.getString(R.string.Invalid_token));
        } else if (response.code() == 400) {
            ToastHelper.getInstance().showMessage((Activity) owner.hostContext, owner.getString(R.string.Bad_request));
        } else if (response.code() == 500) {
            ToastHelper.getInstance().showMessage((Activity) owner.hostContext, owner.getString(R.string.Downstream_services_are_down));
        } else if (response.isSuccessful()) {
            UserLockerSubscriptionModel subscriptionModel = new UserLockerSubscriptionModel();
            // A null body parses to a null model, which makes populateHipList do nothing.
            subscriptionModel = new Gson().fromJson(response.body(), UserLockerSubscriptionModel.class);
            AppUtils.logMessage("ActiveSubscriptionRequestEditActivity", "getSubscriptionDetail Reps: " + new Gson().toJson(subscriptionModel));

            // Set before populateHipList, because that method reads the field.
            owner.subscriptionModel = subscriptionModel;
            owner.populateHipList();
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            String strStatus = "Timeout";
            String logCode = AppConstants.buildLogLine(strStatus, strMobileNumber,"ndhm/get/subscription-requests/details", new Gson().toJson(request), strSendReqTime, "", "", "");
            AppUtils.logIfEnabled(logCode, strSendReqDate);
        }

        // Only timeouts are logged, but the loader is hidden on every failure.
        LoaderManager.getInstance().hide();
    }
}
