/*
 * Works out the steps gained since the last confirmed upload, adds them to a JSON history in
 * StepCounterPrefs as one hour-long window, and sends the same window to the server. The delta is
 * currentStepCount minus previousUploadedCount, floored at zero. The request is built
 * synchronously. A token refresh is then started, and its callback enqueues the upload. On a
 * successful response, StepUploadCallback stores the absolute count as previousUploadedCount, so
 * the next run's delta starts from there. currentStepCount is the same key that
 * ResetStepCountWorker zeroes.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import apps.driefcase.com.model.SaveStepsRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.AuthTokenManager;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.DateTimeUtils;
import com.google.gson.Gson;

public class SaveStepCountWorker extends Worker {
    /**
     * The context is held weakly; doWork reads it once and returns failure if it has been cleared,
     * so nothing is recorded or sent in that case.
     */
    private WeakReference<Context> contextRef;
    public SaveStepCountWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.contextRef = new WeakReference<>(context); // Store context as WeakReference
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = contextRef.get();
        if (context == null) {
            return Result.failure(); // Context is no longer valid
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("StepCounterPrefs", Context.MODE_PRIVATE);


        int currentStepCount = sharedPreferences.getInt("currentStepCount", 0);
        int previousUploadedCount = sharedPreferences.getInt("previousUploadedCount", 0);
        // If currentStepCount has dropped below the last uploaded value, for example 0 after a
        // reset against a baseline of 1500, the difference of -1500 is clamped to 0 steps.
        int stepCount = currentStepCount - previousUploadedCount;
        if (stepCount < 0) stepCount = 0;
        String currentStepCountJson = sharedPreferences.getString("hourlyStepCountJson", "");
        try {
            JSONObject hourlyJsonObject = new JSONObject();

            // Cutting the timestamp after the hour digits and appending ":00:00" gives the start
            // of the current hour, so 14:37:12 becomes 14:00:00.
            String hourTimestampEnd = DateTimeUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss").substring(0, 13)+":00:00";
            String hourTimestampFrom;
            // Exactly on the hour, the window is the hour that just ended, so 14:00:00 gives
            // 13:00:00 to 14:00:00. Any other time gives the current hour, so 14:37:12 gives
            // 14:00:00 to 15:00:00.
            if(hourTimestampEnd.equals(DateTimeUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"))){

                hourTimestampFrom = DateTimeUtils.getPreviousHourDateTime("yyyy-MM-dd HH:mm:ss").substring(0, 13)+":00:00";
            }else{
                hourTimestampEnd = DateTimeUtils.getNextHourDateTime("yyyy-MM-dd HH:mm:ss").substring(0, 13)+":00:00";
                hourTimestampFrom = DateTimeUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss").substring(0, 13)+":00:00";
            }
            hourlyJsonObject.put("start_time", hourTimestampFrom);
            hourlyJsonObject.put("end_time", hourTimestampEnd);
            hourlyJsonObject.put("step_count", stepCount);
            // Duration is set equal to the step count and truncated to an int, so 250 steps give a
            // duration of 250.
            float duration = 1.0f * stepCount;

            hourlyJsonObject.put("duration", (int) duration);
            // Append the new step count entry to the existing JSON array
            JSONArray jsonArray = currentStepCountJson.isEmpty() ? new JSONArray() : new JSONArray(currentStepCountJson);
            SharedPreferences.Editor editor;
            editor = sharedPreferences.edit();
            // The new entry is stored as a parsed object in the array.
            jsonArray.put(hourlyJsonObject);
            // The history gains one entry per run and is stored back as a single JSON string.
            editor.putString("hourlyStepCountJson", jsonArray.toString());
            editor.apply();
            final SaveStepsRequest request = new SaveStepsRequest();
            SaveStepsRequest.StepsData stepsData = new SaveStepsRequest.StepsData();
            stepsData.setStep_count(String.valueOf(stepCount));  // Step count
            stepsData.setDuration(String.valueOf((int) duration));  // Duration
            stepsData.setStart_time(hourTimestampFrom);  // Start time
            stepsData.setEnd_time(hourTimestampEnd);  // End time
            // Add the StepsData object to the list
            ArrayList<SaveStepsRequest.StepsData> stepsDataArray = new ArrayList<>();
            stepsDataArray.add(stepsData);
            // Set the stepsArray field of the request
            request.setStepsArray(stepsDataArray);
            AppUtils.logMessage("SaveStepCountWorker","steps request: "+new Gson().toJson(request));

            // The upload runs after the token arrives, so success is returned before it
            // finishes. The absolute count is passed on so it becomes the new baseline.
            new AuthTokenManager(getApplicationContext(), (token, errorCode, errorMessage) ->
                    uploadSteps(request, sharedPreferences, currentStepCount, token, errorCode, errorMessage)).refreshToken();
        }catch(Exception e){
            // A parse or date error lands here and skips any steps not yet reached, such as saving
            // the history or starting the upload.
            e.printStackTrace();
        }
        // Success is returned even after a caught exception, so WorkManager does not retry this
        // run.
        return Result.success();
    }

    /**
     * Runs as the token callback; only the token is used, with a fresh random UUID sent on every
     * call.
     */
    private void uploadSteps(SaveStepsRequest request, SharedPreferences sharedPreferences, int currentStepCount, String token, int errorCode, String errorMessage){
        Call<String> call = ApiClient.getInstance("").getApiService("").saveSteps(token,UUID.randomUUID().toString(),request);
        call.enqueue(new StepUploadCallback(this, sharedPreferences, currentStepCount));
    }
}
