/*
 * Marks the device's FCM token as updated once the server answers. Any response sets the flag,
 * while a network failure leaves it unchanged.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;

class FcmTokenUpdateCallback implements Callback {
    final AppNavigationActivity activity;

    FcmTokenUpdateCallback(AppNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("AppNavigationActivity", "FCM Token update response: " + (String) response.body());
        // There is no isSuccessful check, so a 4xx or 5xx reply also sets the flag to true.
        DriefCaseApplication.setDeviceTokenUpdated(true);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
