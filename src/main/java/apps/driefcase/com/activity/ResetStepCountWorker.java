/*
 * Resets the stored step tally in the StepCounterPrefs file when run as a background job. It
 * writes 0 to currentStepCount and -1 to initialStepCount, and leaves every other key untouched.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ResetStepCountWorker extends Worker {
    public ResetStepCountWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("StepCounterPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Reset step counts
        editor.putInt("currentStepCount", 0);
        editor.putInt("initialStepCount", -1);
        // apply writes asynchronously, so the job reports success without waiting for the disk
        // write to finish.
        editor.apply();

        return Result.success();
    }
}
