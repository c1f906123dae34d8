// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class LocalBucket {

    private final long startMillis;
    private final long endMillis;
    private final List<LocalDataSet> dataSets;

    public LocalBucket(long startMillis, long endMillis, List<LocalDataSet> dataSets) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.dataSets = dataSets;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<LocalDataSet> getDataSets() {
        return dataSets;
    }
}
