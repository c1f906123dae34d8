/*
 * Builds encoded duration longs from a count and a unit. The value is stored as nanoseconds when
 * it fits the range and as milliseconds otherwise. Every encoding shifts the value left by one bit
 * and passes the result through w60.e.
 */
package unnamed;

public abstract class DurationUtils {
    public static final long pack(long value, int unitDiscriminator) {
        return packWithFlag(value, unitDiscriminator);
    }

    public static final long fromMillis(long value) {
        return packMillis(value);
    }

    public static final long millisToNanos(long value) {
        return multiplyByMillion(value);
    }

    public static final long durationOfInt(int rawValue, A60 unit) {
        yC0.i(unit, "unit");
        // An int count of a unit no larger than SECONDS always fits in nanoseconds, since 2^31
        // seconds is about 2.1e18 ns, below the 4.6e18 limit used in durationOfLong.
        if (unit.compareTo(A60.SECONDS) <= 0) {
            return packNanos(B60.b(rawValue, unit, A60.NANOSECONDS));
        }
        return durationOfLong(rawValue, unit);
    }

    public static final long durationOfLong(long rawValue, A60 unit) {
        yC0.i(unit, "unit");
        A60 nanoseconds = A60.NANOSECONDS;
        // The largest count in this unit that stays within the nanosecond limit; counts beyond it
        // are converted to milliseconds and clamped by Fs1.i.
        long maxInUnit = B60.b(4611686018426999999L, nanoseconds, unit);
        if ((-maxInUnit) <= rawValue && rawValue <= maxInUnit) {
            return packNanos(B60.b(rawValue, unit, nanoseconds));
        }
        return packMillis(Fs1.i(B60.a(rawValue, unit, A60.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
    }

    // The lowest bit tags the unit of the stored value: 0 for nanoseconds, 1 for milliseconds.
    private static final long packWithFlag(long value, int flag) {
        return w60.e((value << 1) + flag);
    }

    private static final long packMillis(long millisValue) {
        return w60.e((millisValue << 1) + 1L);
    }

    private static final long packNanos(long nanoValue) {
        return w60.e(nanoValue << 1);
    }

    private static final long multiplyByMillion(long value) {
        // For example, 5 becomes 5000000.
        return value * 1000000;
    }
}
