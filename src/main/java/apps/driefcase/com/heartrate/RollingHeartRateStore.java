/*
 * Accumulates integer readings with timestamps and tracks the running minimum and maximum. From
 * these it produces four-sample trailing averages scaled against those extremes.
 */
package apps.driefcase.com.heartrate;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppLogger;

public class RollingHeartRateStore {
    private final CopyOnWriteArrayList samples;
    private final int windowSize;
    private int maxValue;
    private int minValue;

    public RollingHeartRateStore() {
        this.samples = new CopyOnWriteArrayList();
        this.windowSize = 4;
        this.minValue = Integer.MAX_VALUE;
        this.maxValue = Integer.MIN_VALUE;
    }

    void addSample(int value) {
        HeartRateSample s = new HeartRateSample(new Date(), value);
        this.samples.add(s);
        if (value < this.minValue) this.minValue = value;
        if (value > this.maxValue) this.maxValue = value;
    }

    /**
     * Returns the val samples just before the newest one as a new list; for example, size 10 and
     * val 3 give indices 6 to 8. When val is at least the size it returns the live list itself,
     * and it returns null if slicing throws.
     */
    CopyOnWriteArrayList getLastValues(int val){
        AppLogger.p("MeasureStore","getLastStdValues rollingAverage: "+windowSize+"***size: "+samples.size()+"***count: "+val);
        try {
            if(val < samples.size()){

                return new CopyOnWriteArrayList(samples.subList(samples.size() - 1 - val, samples.size() - 1));
            }
            return samples;
        } catch (Exception e) {
            AppLogger.p("Exception", "Exception: " + e.getMessage());
            return null;
        }
    }

    Date getLastTimestamp(){
        // Needs at least one sample; on an empty store this throws.
        return ((HeartRateSample)samples.get(samples.size()-1)).timestamp;
    }

    CopyOnWriteArrayList getNormalizedValues() {
        AppLogger.p("MeasureStore","getStdValues rollingAverage: "+windowSize);
        CopyOnWriteArrayList<HeartRateSample> result = new CopyOnWriteArrayList();
        for(int i = 0; i < samples.size(); i++) {
            int sum = 0;
            for (int slide = 0; slide < windowSize; slide++) {
                // Indices below zero clamp to the first sample, so early averages repeat it. With
                // values 10 and 20, i=1 sums 20+10+10+10=50, averages 12.5, and scales to
                // (12.5-10)/(20-10)=0.25.
                int idx = Math.max(0, i - slide);
                sum += (Integer)((HeartRateSample)samples.get(idx)).value;
            }
            float normalizedAvg = ((float) sum / windowSize - minValue) / (maxValue - minValue);
            result.add(new HeartRateSample(((HeartRateSample)samples.get(i)).timestamp, normalizedAvg));
        }
        return result;
    }
}
