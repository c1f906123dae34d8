/*
 * Handles the reply to the first running-token request sent by
 * TokenDetailsDialog.requestRunningToken. A non-empty requestId in the JSON body is stored on the
 * dialog, and the dialog's poll runnable is posted on its handler. Without one, the dialog shows
 * the cached update stamp or an error text and hides its progress bar.
 */
package unnamed;

import android.view.View;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RunningTokenCallback implements Callback {
    final TokenDetailsDialog owner;

    /**
     * Failures do nothing, so the dialog keeps whatever text and progress bar state it had.
     */
    public void onFailure(Call call, Throwable throwable) {
    }

    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            AppUtils.logMessage("CurrentRunningTokenDialog", "Get running token response: " + (String)response.body());
            if (response.body() != null) {
                try {
                    JSONObject object = new JSONObject((String)response.body());
                    // optString returns an empty string when the key is absent, so a reply without
                    // requestId takes the else branch.
                    this.owner.requestId = object.optString("requestId");
                    // A requestId means the result is not ready yet, so poll after
                    // getRunningTokenApiWaitInterval() seconds. This post leaves pollScheduled false, so the
                    // status callback can still schedule one retry.
                    if (!this.owner.requestId.isEmpty()) {
                        this.owner.handler.postDelayed(this.owner.pollRunnable, DriefCaseApplication.getRunningTokenApiWaitInterval() * 1000L);
                    } else {
                        if (DriefCaseApplication.getRunningTokenUpdatedAt().isEmpty() && DriefCaseApplication.getRunningTokenNumber().isEmpty()) {
                            this.owner.lastUpdatedText.setText(R.string.unable_to_fetch_running_token);
                        } else {
                            this.owner.lastUpdatedText.setText("Last updated " + DriefCaseApplication.getRunningTokenUpdatedAt());
                        }
                        this.owner.progressBar.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {
                    // Malformed JSON is only printed, and the dialog's text and progress bar stay
                    // as they were.
                    e.printStackTrace();
                }
            }
        }
    }

    RunningTokenCallback(TokenDetailsDialog owner) {
        this.owner = owner;
    }
}
