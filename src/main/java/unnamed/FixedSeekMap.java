/*
 * Reports media as always seekable with a fixed duration; any seek time yields one seek point
 * pairing that time with the same startOffsetUs, which the one-argument constructor sets to 0.
 */
package unnamed;

public final class FixedSeekMap implements SeekMap {
    private final long durationUs;
    private final long startOffsetUs;

    public FixedSeekMap(long durationUs) {
        this(durationUs, 0);
    }

    public FixedSeekMap(long durationUs, long startOffsetUs) {
        this.durationUs = durationUs;
        this.startOffsetUs = startOffsetUs;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        return new SeekMap.SeekPoints(new SeekPoint( timeUs, startOffsetUs ));
    }
}
