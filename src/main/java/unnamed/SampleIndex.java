/*
 * Keeps one stream's sample index and read position. While indexing, addSample counts every sample
 * and records each keyframe's timestamp and sample index in parallel arrays, which finish trims to
 * size before the seek methods search them. While reading, setChunkSize arms a chunk,
 * readAndAdvance feeds input until pendingSamples reaches zero and then moves sampleNumber on.
 * Times come from scaling sample numbers by duration over timeBase.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

final class SampleIndex {
    private final int formatTag;
    private final int secondaryFormatTag;
    private final TrackOutput output;
    private final long duration;
    private final ReaderSource source;
    private int sampleNumber;
    private int timeBase;
    private int syncCount;
    private int writtenSamples;
    private long[] timestamps;
    private int[] sampleOffsets;
    private long firstTimeUs;
    private int timescale;
    private int pendingSamples;

    public SampleIndex(int trackId, ReaderSource source, TrackOutput output) {
        this.source = source;
        int type = source.getTrackType();
        Assertions.d(type == 1 || type == 2);
        // Type 2 tracks take one prefix and other types another, with the track number added by
        // encodeFourCc. Only type 2 gets a secondary tag; otherwise it is -1.
        this.formatTag = encodeFourCc(trackId, type == 2 ? 1667497984 : 1651965952);
        this.duration = source.getDuration();
        this.output = output;
        this.secondaryFormatTag = type == 2 ? encodeFourCc(trackId, 1650720768) : -1;
        this.firstTimeUs = -1L;
        this.timestamps = new long[512];
        this.sampleOffsets = new int[512];
        this.timeBase = source.length;
    }


    private static int encodeFourCc(int trackId, int prefix) {
        // Puts the tens digit as an ASCII code in the low byte and the units digit in the next
        // byte, since + binds before <<. Track 12 gives prefix | 49 | (50 << 8).
        return prefix | ((trackId / 10) + 48) | ('0' + (trackId % 10) << 8);
    }

    private long scaleTime(int sampleIndex) {
        // Multiplies before dividing to keep precision. Duration 10,000,000 over timeBase 250
        // gives 40,000 per sample, so sample 25 maps to 1,000,000. timeBase must be nonzero.
        return (duration * sampleIndex) / timeBase;
    }

    private SeekPoint sampleAt(int sampleNumber) {
        return new SeekPoint(sampleOffsets[sampleNumber] * getFrameDurationUs(), timestamps[sampleNumber]);
    }

    public void advanceSample() {
        sampleNumber++;
    }

    public void addSample(long timestampUs, boolean isKeyframe) {
        if (firstTimeUs == -1) {
            this.firstTimeUs = timestampUs;
        }

        if (isKeyframe) {
            // Both arrays grow by half together when full, from 512 to 768, so their indices stay
            // paired.
            if (syncCount == sampleOffsets.length) {
                timestamps = Arrays.copyOf(timestamps, (timestamps.length * 3) / 2);
                sampleOffsets = Arrays.copyOf(sampleOffsets, (sampleOffsets.length * 3) / 2);
            }
            timestamps[syncCount] = timestampUs;
            // Each entry is the keyframe's index among all samples, so the values rise strictly,
            // which the binary searches rely on.
            sampleOffsets[syncCount] = writtenSamples;
            syncCount++;
        }
        writtenSamples++;
    }

    public void finish() {
        this.timestamps = Arrays.copyOf(timestamps, syncCount);
        this.sampleOffsets = Arrays.copyOf(sampleOffsets, syncCount);

        if (isQuickTimeFormat() && source.sampleSize != 0 && syncCount > 0) {
            timeBase = syncCount;
        }
    }

    public long getCurrentTimeUs() {
        return scaleTime(sampleNumber);
    }

    public long getFrameDurationUs() {
        return scaleTime(1);
    }

    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        // With no keyframes, the only seek point uses 0 and the first timestamp seen.
        if (syncCount == 0) {
            return new SeekMap.SeekPoints(new SeekPoint(0, firstTimeUs));
        }

        long frameDurationUs = getFrameDurationUs();
        // A frame of 40,000 and timeUs 1,000,000 give a target of 25. With offsets [0, 12, 24, 36]
        // the floor index is 2, which is not an exact hit, so the points for 24 and 36 are
        // returned.
        int targetSampleIndex = (int) (timeUs / frameDurationUs);

        int foundIndex = BinarySearch.floorIndexOfInt(sampleOffsets, targetSampleIndex, true, true);

        if (sampleOffsets[foundIndex] == targetSampleIndex) {
            return new SeekMap.SeekPoints(sampleAt(foundIndex));
        }

        SeekPoint firstPoint = sampleAt(foundIndex);
        int nextIndex = foundIndex + 1;

        // After finish the arrays hold exactly syncCount entries, so the last keyframe gets a
        // single point.
        if (nextIndex < timestamps.length) {
            SeekPoint secondPoint = sampleAt(nextIndex);
            return new SeekMap.SeekPoints(firstPoint, secondPoint);
        }
        return new SeekMap.SeekPoints(firstPoint);
    }

    public boolean matchesFourCc(int fourCc) {
        return this.formatTag == fourCc || this.secondaryFormatTag == fourCc;
    }

    public boolean isQuickTimeFormat() {
        return (formatTag & 0x62770000) == 1651965952;
    }

    public boolean isSyncSample() {
        // Relies on finish having trimmed the array; before that, unused zero slots would break
        // the sorted order.
        return Arrays.binarySearch(sampleOffsets, sampleNumber) >= 0;
    }

    public boolean readAndAdvance(ExtractorInput input) throws IOException {
        // pendingSamples drops by the count output.e returns, and at zero the chunk is complete.
        pendingSamples -= output.e(input, pendingSamples, false);
        boolean discard = pendingSamples == 0;

        if (discard) {
            // With timescale 0, no output.b call is made, but the sample number still advances.
            if (timescale > 0) {
                output.b(getCurrentTimeUs(), isSyncSample() ? 1 : 0, timescale, 0, null);
            }
            advanceSample();
        }
        return discard;
    }

    public void setChunkSize(int chunkSize) {

        // timescale keeps the full chunk size for output.b while pendingSamples counts down.
        this.pendingSamples = this.timescale = chunkSize;
    }

    public void seekTo(long timeUs) {
        if (syncCount == 0) {
            sampleNumber = 0;
            return;
        }

        int foundIndex = BinarySearch.floorIndexOfLong(timestamps, timeUs, true, true);
        // Lands on the last keyframe at or before timeUs, by that keyframe's sample index.
        sampleNumber = sampleOffsets[foundIndex];
    }
}
