// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.LocalBucket;

import java.util.List;

public final class LocalDataReadResponse {

    private final List<LocalBucket> buckets;

    public LocalDataReadResponse(List<LocalBucket> buckets) {
        this.buckets = buckets;
    }

    public List<LocalBucket> getBuckets() {
        return buckets;
    }
}
