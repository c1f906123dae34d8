// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.fitness.data.LocalBucket;
import com.google.android.gms.fitness.data.LocalDataPoint;
import com.google.android.gms.fitness.data.LocalDataSet;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.fitness.request.LocalDataReadRequest;
import com.google.android.gms.fitness.result.LocalDataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's step recorder. The first subscribe listens to the step counter sensor (when the
 * device has one) and keeps each increase with the time it was seen, for the life of the process.
 * readData sums the kept steps into the requested time buckets; a bucket without steps has a data
 * set with no data points.
 */
public class LocalRecordingClient {

    /** Kept steps: {time in ms, steps}. */
    private static final List<long[]> RECORDED = new ArrayList<>();
    private static SensorEventListener recorder;

    private final Context context;

    LocalRecordingClient(Context context) {
        this.context = context;
    }

    public Task<Void> subscribe(LocalDataType dataType) {
        synchronized (RECORDED) {
            if (recorder == null) {
                recorder = new SensorEventListener() {
                    private float lastTotal = -1;

                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        float total = event.values[0];
                        // The counter counts since boot; a smaller total means it restarted.
                        if (lastTotal >= 0 && total > lastTotal) {
                            synchronized (RECORDED) {
                                RECORDED.add(new long[] {System.currentTimeMillis(), (long) (total - lastTotal)});
                            }
                        }
                        lastTotal = total;
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                Sensor stepCounter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                if (stepCounter != null) {
                    sensorManager.registerListener(recorder, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<LocalDataReadResponse> readData(LocalDataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (step <= 0) {
            step = Math.max(end - start, 1);
        }
        List<LocalBucket> buckets = new ArrayList<>();
        synchronized (RECORDED) {
            for (long from = start; from < end; from += step) {
                long to = Math.min(from + step, end);
                long steps = 0;
                for (long[] record : RECORDED) {
                    if (record[0] >= from && record[0] < to) {
                        steps += record[1];
                    }
                }
                List<LocalDataPoint> points = steps > 0
                        ? Collections.singletonList(new LocalDataPoint((int) steps))
                        : Collections.<LocalDataPoint>emptyList();
                buckets.add(new LocalBucket(from, to, Collections.singletonList(new LocalDataSet(points))));
            }
        }
        return Tasks.forResult(new LocalDataReadResponse(buckets));
    }
}
