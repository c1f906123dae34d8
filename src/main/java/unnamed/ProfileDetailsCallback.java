/*
 * Handles the reply to a user profile details request. A successful non-empty body is saved with a
 * timestamp to a file named from the request's UserId and then passed to the dashboard's profile
 * handler. A failure, a non-2xx status or an empty body goes to handleProfileDetailsFailure with
 * true.
 */
package unnamed;

import apps.driefcase.com.requestmodels.GetUserProfileDetailsRequestModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileDetailsCallback implements Callback {

    final DashboardFragment dashboard;
    final GetUserProfileDetailsRequestModel model;

    ProfileDetailsCallback(DashboardFragment dashboard, GetUserProfileDetailsRequestModel model) {
        this.dashboard = dashboard;
        this.model = model;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        DashboardFragment.handleProfileDetailsFailure(dashboard, true);
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                String now = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                // The file name is the profile prefix, then UserId, then ".txt". For UserId 42 the
                // name ends in "42.txt".
                DashboardFragment.saveResponseToFile(dashboard, now + (String) response.body(),
                        AppConstants.userProfilePrefix + model.UserId + ".txt");
                // The handler receives the bare body, without the timestamp written to the file.
                DashboardFragment.handleProfileDetailsResponse(dashboard, (String) response.body(), false);
            } else {
                DashboardFragment.handleProfileDetailsFailure(dashboard, true);
            }
        } else {
            DashboardFragment.handleProfileDetailsFailure(dashboard, true);
        }
    }
}
