/*
 * Reads today's local step deltas in one-hour buckets and turns each hour that has steps into a
 * StepsData entry with formatted start and end times. After a token refresh, it sends all entries
 * together through saveSteps. The worker thread waits on a latch for the asynchronous reply. A
 * reply marks the run a success, while a network failure or timeout asks WorkManager to retry. Any
 * exception while reading or building fails the run.
 */
package apps.driefcase.com.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import apps.driefcase.com.model.SaveStepsRequest;

import com.google.android.gms.fitness.FitnessLocal;
import com.google.android.gms.fitness.data.LocalBucket;
import com.google.android.gms.fitness.data.LocalDataPoint;
import com.google.android.gms.fitness.data.LocalDataSet;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.fitness.data.LocalField;
import com.google.android.gms.fitness.request.LocalDataReadRequest;
import com.google.android.gms.fitness.result.LocalDataReadResponse;
import com.google.android.gms.tasks.Tasks;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;

/**
 * Sums today's locally recorded steps into hours, from local midnight to the end of the current
 * hour, and saves the hours that have steps to the server, one second of duration per step.
 */
public class StepAggregatorWorker extends Worker {

    public StepAggregatorWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Truncating to the hour and adding one gives the end of the current hour, so the hour
            // in progress is included. At 14:25, for example, the range ends at 15:00.
            ZonedDateTime endOfHour = ZonedDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.HOURS).plusHours(1);
            // Stepping back one hour before taking the date keeps the range on the current day
            // when the hour ends at midnight. At 23:40, endOfHour is the next midnight and
            // minusHours(1) gives 23:00 today, so startOfDay is today's midnight.
            ZonedDateTime startOfDay = endOfHour.minusHours(1).toLocalDate().atStartOfDay(ZoneId.systemDefault());
            LocalDataReadRequest request = new LocalDataReadRequest.Builder()
                    .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.HOURS)
                    .setTimeRange(startOfDay.toEpochSecond(), endOfHour.toEpochSecond(), TimeUnit.SECONDS)
                    .build();
            LocalDataReadResponse response = Tasks.await(
                    FitnessLocal.getLocalRecordingClient(getApplicationContext()).readData(request));
            // Locale.ENGLISH keeps the digits ASCII. The formatter uses the device's default time
            // zone, so the text shows the same local hours the buckets were built from.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            ArrayList<SaveStepsRequest.StepsData> hours = new ArrayList<>();
            for (LocalBucket bucket : response.getBuckets()) {
                int steps = 0;
                for (LocalDataSet dataSet : bucket.getDataSets()) {
                    for (LocalDataPoint point : dataSet.getDataPoints()) {
                        steps += point.getValue(LocalField.FIELD_STEPS).asInt();
                    }
                }
                // An hour without steps adds no entry, so a day with no steps at all reaches the
                // empty check below and ends without a network call.
                if (steps == 0) {
                    continue;
                }
                SaveStepsRequest.StepsData hour = new SaveStepsRequest.StepsData();
                hour.setStart_time(format.format(new Date(bucket.getStartTime(TimeUnit.MILLISECONDS))));
                hour.setEnd_time(format.format(new Date(bucket.getEndTime(TimeUnit.MILLISECONDS))));
                hour.setStep_count(String.valueOf(steps));
                // Duration carries the same number as the step count, so an hour with 120 steps is
                // sent with a duration of "120".
                hour.setDuration(String.valueOf(steps));
                hours.add(hour);
            }
            if (hours.isEmpty()) {
                return Result.success();
            }
            SaveStepsRequest saveStepsRequest = new SaveStepsRequest();
            saveStepsRequest.setStepsArray(hours);
            // The latch and the flag are shared with the Retrofit callbacks, which run on another
            // thread. The worker cannot return until one callback counts down or the wait ends.
            final CountDownLatch done = new CountDownLatch(1);
            final AtomicBoolean saved = new AtomicBoolean(false);
            new AuthTokenManager(getApplicationContext(), (token, errorCode, errorMessage) -> {
                // Each save call sends the refreshed token and a fresh random UUID.
                Call<String> call = ApiClient.getInstance("").getApiService("").saveSteps(token, UUID.randomUUID().toString(), saveStepsRequest);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.logMessage("StepAggregatorWorker", "save steps response: " + response.body());
                        // Retrofit calls onResponse for any HTTP reply, whatever its status code.
                        // So saved is set before the latch is released, and the worker reports
                        // success.
                        saved.set(true);
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        AppUtils.logMessage("StepAggregatorWorker", "save steps failed: " + t.getMessage());
                        // A transport failure releases the latch without setting saved, which
                        // leads to Result.retry below.
                        done.countDown();
                    }
                });
            }).refreshToken();
            // A failed token refresh never calls back, so the wait is bounded; unsaved steps are retried.
            done.await(2, TimeUnit.MINUTES);
            return saved.get() ? Result.success() : Result.retry();
        } catch (Exception e) {
            AppUtils.logMessage("StepAggregatorWorker", "Exception: " + e.getMessage());
            return Result.failure();
        }
    }
}
