// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class LocalDataSet {

    private final List<LocalDataPoint> dataPoints;

    public LocalDataSet(List<LocalDataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public List<LocalDataPoint> getDataPoints() {
        return dataPoints;
    }
}
