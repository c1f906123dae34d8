// Stand-in for Play services Fitness, Local Recording API (not served): records step-counter deltas
// in memory while subscribed and answers reads from them.
package com.google.android.gms.fitness.data;

public final class LocalField {

    public static final LocalField FIELD_STEPS = new LocalField("steps");

    private final String name;

    private LocalField(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
