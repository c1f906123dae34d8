/*
 * Reads the saved ABHA-link setting for the current member and shows it on the result screen,
 * reaching the activity's two switches through its static accessors. The screen keeps one switch
 * per state and shows only one of them: the "on" switch, checked, when linked, and the "off"
 * switch, unchecked, otherwise.
 */
package apps.driefcase.com.activity;

import android.view.View;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;

/**
 * Copies the server's "isHeartRateLinkWithAbha" flag onto the two switches.
 */
class AbhaLinkStatusCallback implements Callback {
    final HeartRateResult activity;

    AbhaLinkStatusCallback(HeartRateResult heartRateResult) {
        this.activity = heartRateResult;
    }

    @Override
    public void onFailure(Call call, Throwable th) {

    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        // Non-2xx replies, a null body or a body without the flag leave the switches as the layout
        // or an earlier toggle set them.
        if (!response.isSuccessful()) return;
        AppUtils.logMessage("HeartRateResult", "Get heart rate link with abha setting response: " + ((String) response.body()));
        try {
            if (response.body() != null) {
                JSONObject jsonObject = new JSONObject((String) response.body());
                if (jsonObject.has("isHeartRateLinkWithAbha")) {
                    if (jsonObject.getBoolean("isHeartRateLinkWithAbha")) {
                        HeartRateResult.getAbhaSwitchOn(this.activity).setChecked(true);
                        HeartRateResult.getAbhaSwitchOff(this.activity).setVisibility(View.GONE);
                        HeartRateResult.getAbhaSwitchOn(this.activity).setVisibility(View.VISIBLE);
                        // Returning here stops the unlinked handling below from running for a
                        // linked member.
                        return;
                    }
                    HeartRateResult.getAbhaSwitchOff(this.activity).setChecked(false);
                    HeartRateResult.getAbhaSwitchOn(this.activity).setVisibility(View.GONE);
                    HeartRateResult.getAbhaSwitchOff(this.activity).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }
}
