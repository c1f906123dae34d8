/*
 * Handles each status poll reply. When the body holds a token, the token is shown, stamped with
 * the device time and cached in app state, and no further poll is posted. Every other outcome
 * follows the retry rules below, using the dialog's pollScheduled field as the one-retry marker
 * and posting pollRunnable on the dialog's handler.
 */
package unnamed;

import android.view.View;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retry rules: a failed call or a null body retries once after 3 s. A response without a token
 * retries once after getRunningTokenApiWaitInterval() seconds. Once a retry has been scheduled, a second miss
 * shows the cached running token or an error text and stops polling.
 */
class RunningTokenStatusCallback implements Callback {
    final RunningTokenPoller poller;

    public void onFailure(Call call, Throwable throwable) {
        // Nothing in these callbacks sets pollScheduled back to false, so after one retry is
        // posted, a later failure posts nothing.
        if (this.poller.owner.pollScheduled) return;
        this.poller.owner.pollScheduled = true;
        this.poller.owner.handler.postDelayed(this.poller.owner.pollRunnable, 3000L);
    }

    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            AppUtils.logMessage("CurrentRunningTokenDialog", "Get running token status response: " + (String)response.body());
            if (response.body() != null) {
                try {
                    JSONObject object = new JSONObject((String)response.body());
                    // optJSONObject returns null when "token" is missing or is not an object, and
                    // both cases count as no token yet.
                    JSONObject tokenObject = object.optJSONObject("token");
                    if (tokenObject != null) {
                        // optString yields an empty string for a missing runningTokenNumber, and
                        // that empty value is shown and cached like any other.
                        String token = tokenObject.optString("runningTokenNumber");
                        this.poller.owner.currentTokenText.setText(token);
                        String updatedAt = DateUtils.formatNow(" dd MMM yyyy, hh:mm a");
                        // Caching both values lets a later opening of the dialog show them at once
                        // through onCreateDialog's else branch, with no request.
                        DriefCaseApplication.setRunningTokenUpdatedAt(updatedAt);
                        DriefCaseApplication.setRunningTokenNumber(token);
                        this.poller.owner.lastUpdatedText.setText("Last updated " + updatedAt);
                        this.poller.owner.progressBar.setVisibility(View.GONE);
                    } else {
                        if (!this.poller.owner.pollScheduled) {
                            this.poller.owner.pollScheduled = true;
                            // getRunningTokenApiWaitInterval() is multiplied by 1000, so 5 becomes 5000 ms.
                            this.poller.owner.handler.postDelayed(this.poller.owner.pollRunnable, DriefCaseApplication.getRunningTokenApiWaitInterval() * 1000L);
                        } else {
                            // The fallback text depends on whether any earlier fetch cached a
                            // stamp or a number: if both are empty, the error text is shown.
                            if (DriefCaseApplication.getRunningTokenUpdatedAt().isEmpty() && DriefCaseApplication.getRunningTokenNumber().isEmpty()) {
                                this.poller.owner.lastUpdatedText.setText(R.string.unable_to_fetch_running_token);
                            } else {
                                this.poller.owner.lastUpdatedText.setText("Last updated " + DriefCaseApplication.getRunningTokenUpdatedAt());
                            }
                            this.poller.owner.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e) {
                    // A parse error leaves the progress bar and texts as they were and posts no
                    // retry.
                    e.printStackTrace();
                }
            } else {
                if (this.poller.owner.pollScheduled) return;
                this.poller.owner.pollScheduled = true;
                this.poller.owner.handler.postDelayed(this.poller.owner.pollRunnable, 3000L);
            }
        } else {
            if (DriefCaseApplication.getRunningTokenUpdatedAt().isEmpty() && DriefCaseApplication.getRunningTokenNumber().isEmpty()) {
                this.poller.owner.lastUpdatedText.setText(R.string.unable_to_fetch_running_token);
            } else {
                this.poller.owner.lastUpdatedText.setText("Last updated " + DriefCaseApplication.getRunningTokenUpdatedAt());
            }
            this.poller.owner.progressBar.setVisibility(View.GONE);
        }
    }

    RunningTokenStatusCallback(RunningTokenPoller runningTokenPoller) {
        this.poller = runningTokenPoller;
    }
}
