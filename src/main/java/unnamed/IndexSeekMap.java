/*
 * Seek map built from a stream's seek table. It converts a target time to a sample number and
 * finds the nearest table entry at or below it. That entry becomes a time and position pair, and
 * the next entry is added when the match is not exact. Every stream is reported as seekable.
 */
package unnamed;

public final class IndexSeekMap implements SeekMap {
    private final StreamMetadata track;
    private final long startTimeUs;

    public IndexSeekMap(StreamMetadata track, long startTimeUs) {
        this.track = track;
        this.startTimeUs = startTimeUs;
    }

    private SeekPoint createSeekPoint(long sampleNumber, long offset) {
        // Sample number to microseconds, e.g. sample 44100 at 44100 Hz gives 1000000.
        long seekTimeUs = sampleNumber * 1000000L / (long) track.sampleRate;
        // The position is the table offset plus the stored startTimeUs field.
        long seekPosition = startTimeUs + offset;
        return new SeekPoint(seekTimeUs, seekPosition);
    }

    @Override
    public SeekMap.Result getSeekPoints(long timeUs) {
        // Throws if the track has no seek table, since every lookup below reads it.
        Assertions.checkNotNull(track.seekTable);
        StreamMetadata track = this.track;
        StreamMetadata.SeekTable seekTable = track.seekTable;
        long[] sampleNumbers = seekTable.sampleNumbers;
        long[] offsets = seekTable.offsets;
        // The index is -1 when the target lies before the first table entry.
        int seekPointIndex = BinarySearch.searchFloor(sampleNumbers, track.getSampleNumber(timeUs), true, false);
        // With no entry at or below the target, the seek falls back to sample 0 at offset 0.
        SeekPoint seekPoint = createSeekPoint((seekPointIndex == -1) ? 0L : sampleNumbers[seekPointIndex], (seekPointIndex != -1) ? offsets[seekPointIndex] : 0L);
        // An exact time match, or being on the last entry, returns a single point. Otherwise the
        // next entry is added so the caller gets the points on both sides of the target. From
        // index -1 that next entry is entry 0.
        if (seekPoint.timeUs != timeUs && seekPointIndex != sampleNumbers.length - 1) {
            int nextSeekIndex = seekPointIndex + 1;
            SeekPoint nextPoint = createSeekPoint(sampleNumbers[nextSeekIndex], offsets[nextSeekIndex]);
            return new SeekMap.Result(seekPoint, nextPoint);
        }
        return new SeekMap.Result(seekPoint);
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return this.track.getDurationUs();
    }
}
