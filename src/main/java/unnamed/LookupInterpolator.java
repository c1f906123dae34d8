package unnamed;

import android.view.animation.Interpolator;

/**
 * An {@link Interpolator} that linearly interpolates between the values of a lookup table
 * given at construction time.
 */
abstract class LookupInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    protected LookupInterpolator(float[] values) {
        this.values = values;
        // Needs at least two values; a single value gives step 1/0. For example, 5 values give a
        // step of 0.25.
        step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1) {
            return 1;
        }
        if (input <= 0) {
            return 0;
        }

        // Clamped to length - 2 so position + 1 stays in range. For example, 5 values and input
        // 0.6 give position 2, quantized 0.5 and weight 0.4.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float quantized = position * step;
        float diff = input - quantized;
        float weight = diff / step;

        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
