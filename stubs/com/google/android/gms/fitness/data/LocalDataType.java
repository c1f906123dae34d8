// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.data;

public final class LocalDataType {

    public static final LocalDataType TYPE_STEP_COUNT_DELTA = new LocalDataType("com.google.step_count.delta");

    private final String name;

    private LocalDataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
