/*
 * Runs as a WorkManager task. It asks the device's local recording client for step deltas between
 * local midnight and now, and waits for the answer on the worker thread. It then sums every data
 * point and writes that sum to the application's two day-step values. Any exception ends the run
 * as a failure, so WorkManager does not retry it.
 */
package apps.driefcase.com.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import apps.driefcase.com.DriefCaseApplication;

import com.google.android.gms.fitness.FitnessLocal;
import com.google.android.gms.fitness.data.LocalBucket;
import com.google.android.gms.fitness.data.LocalDataPoint;
import com.google.android.gms.fitness.data.LocalDataSet;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.fitness.data.LocalField;
import com.google.android.gms.fitness.request.LocalDataReadRequest;
import com.google.android.gms.fitness.result.LocalDataReadResponse;
import com.google.android.gms.tasks.Tasks;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import unnamed.AppUtils;

/**
 * Reads today's steps, from local midnight to now, from the device's local step recording and
 * stores the total as the day's step count that the dashboard and step screens show.
 */
public class DayLocalStepsWorker extends Worker {

    public DayLocalStepsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            // Midnight is taken from the date of now in the same system zone, so the range always
            // starts on the current local day.
            ZonedDateTime startOfDay = now.toLocalDate().atStartOfDay(ZoneId.systemDefault());
            LocalDataReadRequest request = new LocalDataReadRequest.Builder()
                    .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(startOfDay.toEpochSecond(), now.toEpochSecond(), TimeUnit.SECONDS)
                    .build();
            // Tasks.await blocks until the read finishes, which is allowed because doWork runs off
            // the main thread. A failed read throws here and ends in the catch.
            LocalDataReadResponse response = Tasks.await(
                    FitnessLocal.getLocalRecordingClient(getApplicationContext()).readData(request));
            // One-day buckets usually give a single bucket. The loops still add across all
            // buckets, data sets and points, so nothing is dropped if more come back.
            int total = 0;
            for (LocalBucket bucket : response.getBuckets()) {
                for (LocalDataSet dataSet : bucket.getDataSets()) {
                    for (LocalDataPoint point : dataSet.getDataPoints()) {
                        total += point.getValue(LocalField.FIELD_STEPS).asInt();
                    }
                }
            }
            // Both application values get the same string of the total, so they match after each
            // run.
            DriefCaseApplication.setDayStepCount(String.valueOf(total));
            DriefCaseApplication.setCurrentDayStepCount(String.valueOf(total));
            return Result.success();
        } catch (Exception e) {
            AppUtils.logMessage("DayLocalStepsWorker", "Exception: " + e.getMessage());
            return Result.failure();
        }
    }
}
