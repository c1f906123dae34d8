/*
 * Retrofit callback for a device token update: a successful response logs its body and marks the
 * device token as updated in the application, while a failure is ignored.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppLogger;

class FcmTokenCallback implements Callback {
	private final AppNavigationActivity navigationActivity;

	FcmTokenCallback(AppNavigationActivity navigationActivity) {
		this.navigationActivity = navigationActivity;
	}

	@Override
	public void onFailure(Call call, Throwable t) {}

	@Override
	public void onResponse(Call call, Response response) {
		// The cast assumes the call's body is a String.
		AppLogger.log("NavigationActivity", "FCM Token update response: " + (String) response.body());
		DriefCaseApplication.setDeviceTokenUpdated(true);
	}
}
