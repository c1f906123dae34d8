// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.data;

public final class LocalValue {

    private final int value;

    LocalValue(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
