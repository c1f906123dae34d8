/*
 * Saves the fetched app settings to a file and then applies them. Only a successful response with
 * a non-null body is used: the current timestamp is prepended to the raw settings text and written
 * to the settings file, and the body is then passed to applyAppSettings with false. Network
 * failures are ignored.
 */
package apps.driefcase.com.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;

class AppSettingsCallback implements Callback {
    final AppNavigationActivity activity;

    AppSettingsCallback(AppNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        AppUtils.logMessage("AppNavigationActivity", "Get app settings response: " + (String) response.body());
        if (response.isSuccessful()) {
            if (response.body() != null) {
                String createdDate = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                // The yyyy-MM-dd HH:mm:ss stamp is always 19 characters and is joined with no
                // separator, so the stored text is a fixed-width timestamp followed directly by
                // the body.
                String stringToSave = createdDate + (String) response.body();
                AppNavigationActivity.writeStringToFileStatic(activity, stringToSave, AppConstants.userSettingsFileName);
                AppNavigationActivity.applyAppSettings(activity, (String) response.body(), false);
            }
        }
    }

    /**
     * A failure writes nothing, so any previously saved settings file stays as it was, and no
     * message is shown.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
