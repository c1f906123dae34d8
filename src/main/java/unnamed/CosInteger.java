/*
 * Immutable long integer wrapper that reuses instances for small values. valueOf returns one
 * shared object per value from -100 to 256 and a new object outside that range. Two sentinels hold
 * the extreme long values with the direct flag cleared. The numeric accessors convert the stored
 * long, and writeTo emits its decimal text.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class CosInteger extends CosNumber {
    /**
     * Slot i holds the value i - 100, so the 357 slots span -100 through 256; each slot is created
     * on its first request.
     */
    private static final CosInteger[] SMALL_VALUE_CACHE = new CosInteger[357];

    /**
     * Static fields initialize in textual order, so these valueOf calls run after the cache array
     * above already exists.
     */
    public static final CosInteger ZERO = valueOf(0);
    public static final CosInteger ONE = valueOf(1);
    public static final CosInteger TWO = valueOf(2);
    public static final CosInteger THREE = valueOf(3);

    /**
     * Built through the private constructor rather than valueOf, so they never enter the cache and
     * are the only instances here with direct set to false.
     */
    protected static final CosInteger TRUE = createBooleanSentinel(true);

    protected static final CosInteger FALSE = createBooleanSentinel(false);

    private final long value;
    private final boolean direct;

    private CosInteger(long value, boolean direct) {
        this.value = value;
        this.direct = direct;
    }

    public static CosInteger valueOf(final long value) {
        if (-100 <= value && value <= 256) {
            // Shifts the value into array range: -100 maps to 0, 0 to 100, 256 to 356.
            int index = (int) ((long) value + 100);
            if (SMALL_VALUE_CACHE[index] == null) {
                SMALL_VALUE_CACHE[index] = new CosInteger(value, true);
            }
            return SMALL_VALUE_CACHE[index];
        } else {
            return new CosInteger(value, true);
        }
    }

    private static CosInteger createBooleanSentinel(boolean bool) {
        if (bool) {
            return new CosInteger(Long.MAX_VALUE, false);
        } else {
            return new CosInteger(Long.MIN_VALUE, false);
        }
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public int intValue() {
        // Narrowing keeps the low 32 bits, so 4294967301 (2^32 + 5) yields 5.
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    public boolean isDirect() {
        return direct;
    }

    public void writeTo(OutputStream output) throws IOException {
        // Writes the signed decimal digits as single bytes, so -42 becomes the three bytes of
        // "-42".
        output.write(String.valueOf(value).getBytes("ISO-8859-1"));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CosInteger &&
                ((CosInteger) obj).intValue() == this.intValue();
    }

    @Override
    public int hashCode() {
        // XOR folds the high 32 bits into the low 32 before the cast drops the high half.
        return (int) (this.value ^ (this.value >> 32));
    }

    @Override
    public String toString() {
        return "COSInt{" + this.value + "}";
    }
}
