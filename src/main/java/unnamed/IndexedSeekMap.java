package unnamed;

import androidx.media3.common.C;
import java.math.RoundingMode;

/**
 * Seek map backed by an index of seek points.
 */
final class IndexedSeekMap implements mD1 {

    private final xA0 seekTable;

    private final long startPositionUs;
    private final long endPositionUs;
    private final int bitrate;

    public IndexedSeekMap(long durationUs, long startPositionUs, long endPositionUs) {
        // The table is seeded with a single entry pairing startPositionUs with 0.
        seekTable =
                new xA0(
                        new long[] {startPositionUs},
                        new long[] {0},
                        durationUs);
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
        if (durationUs != C.TIME_UNSET) {
            long bitrate =
                    M32.g1(
                            endPositionUs - startPositionUs,
                            /* multiplier= */ 8L,
                            durationUs,
                            RoundingMode.HALF_UP);
            // A result of 0 or below, or above Integer.MAX_VALUE, is stored as C.RATE_UNSET_INT.
            // This is the same value used when durationUs is C.TIME_UNSET.
            this.bitrate =
                    (bitrate > 0 && bitrate <= Integer.MAX_VALUE) ? (int) bitrate : C.RATE_UNSET_INT;
        } else {
            // No duration to interpolate.
            this.bitrate = C.RATE_UNSET_INT;
        }
    }

    @Override
    public long a(long timeUs) {
        return seekTable.a(timeUs);
    }

    /**
     * The tolerance passed is 100000 µs, which is 100 ms.
     */
    public boolean isTimeNearIndex(long timeUs) {
        return seekTable.i(timeUs, 100000L);
    }

    @Override
    public long c() {
        return startPositionUs;
    }

    @Override
    public jD1.a d(long timeUs) {
        return seekTable.d(timeUs);
    }

    @Override
    public long e() {
        return endPositionUs;
    }

    @Override
    public boolean f() {
        return seekTable.f();
    }

    @Override
    public int g() {
        // This is fixed at construction; setDurationUs updates only the table, not this value.
        return bitrate;
    }

    @Override
    public long h() {
        return seekTable.h();
    }


    /**
     * Adds a seek point to the table.
     *
     * @param timeUs The time of the seek point, in microseconds.
     * @param position The position of the seek point.
     */
    public void addSeekPoint(long timeUs, long position) {
        if (isTimeNearIndex(timeUs)) {
            return; // Ignore time points close to existing ones.
        }
        seekTable.b(timeUs, position);
    }

    void setDurationUs(long durationUs) {
        seekTable.j(durationUs);
    }
}
