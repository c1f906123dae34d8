/*
 * Handles the health ID number update response and decides which screen the user sees next. A
 * failure or non-2xx response hides the loader and stops. A 2xx response pauses one second, hides
 * the loader, and then navigates by app state. Data syncing shows the ABHA details fragment, first
 * run opens booking consultation, and otherwise the session flags are written and navigation
 * opens.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateHealthIdCallback implements Callback<String> {
    final AbhaLinkPresenter presenter;
    /**
     * Fills the identifier slot of the log lines, where other callbacks put the mobile number.
     */
    final String requestId;
    final UpdateHealthIdNumberRequest request;
    final String timestamp;
    final String logStreamName;

    UpdateHealthIdCallback(AbhaLinkPresenter presenter, String requestId, UpdateHealthIdNumberRequest request, String timestamp, String logStreamName) {
        this.presenter = presenter;
        this.requestId = requestId;
        this.request = request;
        this.timestamp = timestamp;
        this.logStreamName = logStreamName;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(request), timestamp, "", "", ""), logStreamName);
        }
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String responseTimestamp = DateUtils.formatNow("HH:mm:ss");
        // A non-2xx response is logged as Failure with an empty body, and no message is shown.
        if (!response.isSuccessful()) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Failure", requestId, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(request), timestamp, String.valueOf(response.code()), "", responseTimestamp), logStreamName);
            LoaderManager.getInstance().hide();
            return;
        }
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(request), timestamp, String.valueOf(response.code()), response.body(), responseTimestamp), logStreamName);
        try {
            // Pauses one second before hiding the loader. An interruption only ends the pause
            // early and is logged.
            Thread.sleep(1000L);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        LoaderManager.getInstance().hide();
        // Syncing is checked before first run, so when both are true the syncing branch wins.
        if (DriefCaseApplication.isDataSyncing()) {
            // When the navigation activity already exists, its fragment is swapped in place;
            // otherwise a new navigation activity is started.
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
            } else {
                AbhaLinkPresenter.getContext(presenter).startActivity(new Intent(AbhaLinkPresenter.getContext(presenter), AppNavigationActivity.class));
            }
        } else if (DriefCaseApplication.isFirstRun()) {
            AbhaLinkPresenter.getContext(presenter).startActivity(new Intent(AbhaLinkPresenter.getContext(presenter), BookConsultationActivity.class));
        } else {
            // The same steps as the presenter's openAppNavigation, done inline: each preference
            // failure is logged, and navigation still opens.
            try {
                DriefCaseApplication.setDocumentDisabled(true);
                DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            DriefCaseApplication.setItemList(null);
            Intent intent = new Intent(AbhaLinkPresenter.getContext(presenter), AppNavigationActivity.class).putExtra("DontShowReview", true);
            AbhaLinkPresenter.getContext(presenter).startActivity(intent);
        }
    }
}
