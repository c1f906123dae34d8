/*
 * Handles the server reply to a step upload. A successful response logs the body and saves the
 * count captured at request time as previousUploadedCount, which becomes the baseline for later
 * deltas.
 */
package apps.driefcase.com.activity;

import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;

class StepUploadCallback implements Callback<String> {
    final SaveStepCountWorker worker;
    final SharedPreferences preferences;
    /**
     * Holds the absolute currentStepCount, not the uploaded delta.
     */
    final int stepCount;

    StepUploadCallback(SaveStepCountWorker worker, SharedPreferences preferences, int stepCount) {
        this.worker = worker;
        this.preferences = preferences;
        this.stepCount = stepCount;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {
            AppUtils.logMessage("SaveStepCountWorker","response: "+response.body());
            preferences.edit().putInt("previousUploadedCount", stepCount).apply();
        }
    }

    /**
     * A failed call leaves the baseline unchanged, so the same steps count again next run.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {}
}
