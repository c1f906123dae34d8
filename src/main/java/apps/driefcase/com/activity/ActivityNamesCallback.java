/*
 * Fills the three activity choices in the result screen's bottom sheet with display names sent by
 * the server. The reply is a JSON object whose "Message" field holds a JSON array as text; in each
 * entry, ActivityShortCode picks which label to set and ActivityName supplies its text.
 */
package apps.driefcase.com.activity;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;

class ActivityNamesCallback implements Callback {
    final HeartRateResult activity;

    ActivityNamesCallback(HeartRateResult heartRateResult) {
        this.activity = heartRateResult;
    }

    @Override
    public void onFailure(Call call, Throwable th) {

    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        // A failed call, a non-2xx reply or an empty body keeps the label text from the sheet's
        // layout.
        if (!response.isSuccessful() || response.body() == null) return;
        try {
            JSONObject jsonObject = new JSONObject((String) response.body());
            if (jsonObject.has("Message")) {
                // The array is parsed from the string value of "Message", so that field must hold
                // array text such as [{"ActivityShortCode":"Resting","ActivityName":"..."}].
                JSONArray activities = new JSONArray(jsonObject.getString("Message"));
                for (int i = 0; i < activities.length(); i++) {
                    JSONObject activityObject = activities.getJSONObject(i);
                    if (activityObject.has("ActivityShortCode")) {
                        // Codes match ignoring case, so "resting" and "RESTING" both set the
                        // Resting label. Unknown codes and missing or empty names are skipped, and
                        // a later entry with the same code overwrites an earlier one.
                        if (activityObject.getString("ActivityShortCode").equalsIgnoreCase("Exercising")) {
                            if (activityObject.has("ActivityName") && !activityObject.getString("ActivityName").isEmpty()) {
                                HeartRateResult.getExercisingLabel(this.activity).setText(activityObject.getString("ActivityName"));
                            }
                        } else if (activityObject.getString("ActivityShortCode").equalsIgnoreCase("Resting")) {
                            if (activityObject.has("ActivityName") && !activityObject.getString("ActivityName").isEmpty()) {
                                HeartRateResult.getRestingLabel(this.activity).setText(activityObject.getString("ActivityName"));
                            }
                        } else if (activityObject.getString("ActivityShortCode").equalsIgnoreCase("Stressed") && activityObject.has("ActivityName") && !activityObject.getString("ActivityName").isEmpty()) {
                            HeartRateResult.getStressedLabel(this.activity).setText(activityObject.getString("ActivityName"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops the loop, and any labels already set keep their new text.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }
}
