// Stand-in for Unity LevelPlay (ads mediation SDK; the HighR adapter names it): initialises at once, every ad load answers "no fill".
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialisation reports success on the main looper; integration validation has nothing to check. */
public final class LevelPlay {

    private LevelPlay() {
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
    }

    public static void validateIntegration(Context context) {
    }
}
