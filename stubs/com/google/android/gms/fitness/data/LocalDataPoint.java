// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.data;

/**
 * Aggregated steps of one bucket. FIELD_STEPS is the only field of the step data type.
 */
public final class LocalDataPoint {

    private final int steps;

    public LocalDataPoint(int steps) {
        this.steps = steps;
    }

    public LocalValue getValue(LocalField field) {
        return new LocalValue(steps);
    }
}
