/*
 * Holds five shared time interpolators, each built once in the static block, plus float and int
 * linear interpolation helpers for animations.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class AnimationInterpolators {
    public static final TimeInterpolator decelerateInterpolator;
    public static final TimeInterpolator easeInInterpolator;
    public static final TimeInterpolator easeOutInterpolator;
    public static final TimeInterpolator linearInterpolator;
    public static final TimeInterpolator standardInterpolator;

    /**
     * Gives a at t = 0 and b at t = 1, and extrapolates outside that range, e.g. lerp(10, 20, 1.5)
     * = 25.
     */
    public static float lerp(float a, float b, float t) {
        return a + (t * (b - a));
    }

    /**
     * Maps x from lowerBound..upperBound onto min..max and clamps outside it, e.g. bounds 2 and 4
     * with x = 3 gives the midpoint of min and max. Equal bounds never divide by zero, because x
     * then always hits one of the early returns.
     */
    public static float clampedLerp(float min, float max, float lowerBound, float upperBound, float x) {
        if (x <= lowerBound) {
            return min;
        }
        return x >= upperBound ? max : lerp(min, max, (x - lowerBound) / (upperBound - lowerBound));
    }

    /**
     * Only the offset is rounded, e.g. lerpInt(0, 3, 0.5f) rounds 1.5 up to 2.
     */
    public static int lerpInt(int a, int b, float t) {
        return a + Math.round(t * (b - a));
    }

    static {
        linearInterpolator = new LinearInterpolator();
        easeInInterpolator = new he0();
        easeOutInterpolator = new ge0();
        standardInterpolator = new FO0();
        decelerateInterpolator = new DecelerateInterpolator();
    }
}
