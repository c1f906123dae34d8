/*
 * Handles the reply to a states-list request made for the address-list activity. Each outcome is
 * logged with the transaction id, and the loading indicator is dismissed. A successful body is
 * cached to a file and also passed to the activity's states handler.
 */
package apps.driefcase.com.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.LoaderManager;

class LoadStatesCallback implements Callback<String> {
    final AbhaAddressListActivity activity;
    final String transactionId;

    LoadStatesCallback(AbhaAddressListActivity activity, String transactionId) {
        this.activity = activity;
        this.transactionId = transactionId;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Every failure is logged with the Timeout label and an empty code and body, whatever the
        // throwable is.
        LoaderManager.getInstance().dismiss();
        String logText = AppConstants.buildLogLine("Timeout", "", "cm/LoadStates", "", transactionId, "", "", "");
        AppUtils.logIfEnabled(logText, AppUtils.buildLogStreamName());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String logTime = DateUtils.formatNow("HH:mm:ss");
        String logText = AppConstants.buildLogLine("Success", "", "cm/LoadStates", "", transactionId, String.valueOf(response.code()), response.body(), logTime);
        AppUtils.logIfEnabled(logText, AppUtils.buildLogStreamName());
        AppUtils.logMessage("LinkProviderImpl", "getState Reps: response.body(): " + response.body());
        AppUtils.logMessage("LinkProviderImpl", "getState Reps: response.code(): " + response.code());
        LoaderManager.getInstance().dismiss();
        if (response.isSuccessful()) {
            // Cache the states list prefixed with the time it was fetched
            String datePrefix = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            // The cached text is the fetch time in yyyy-MM-dd HH:mm:ss form, which is 19
            // characters, followed directly by the raw body with no separator.
            AbhaAddressListActivity.saveStringToFileFor(activity, datePrefix + response.body(), AppConstants.statesListFile);
            // Only the raw body, without the timestamp prefix, is passed on, together with the
            // flag false.
            AbhaAddressListActivity.handleStatesResponseFor(activity, response.body(), false);
        }
    }
}
