/*
 * Input buffer that packs several unencrypted samples into one buffer. append copies each sample's
 * bytes onto the end of data. The first sample sets the batch's start time and key-frame flag, and
 * each later sample updates the last time. canAppend caps the batch by sample count and by total
 * byte size. clear resets the count for the next batch.
 */
package unnamed;

import androidx.media3.common.C;
import java.nio.ByteBuffer;

final class SampleBatchBuffer extends InputBuffer {
    private long lastTimeUs;
    /**
     * Default cap of 32 samples; setMaxSampleCount changes it and accepts only positive values.
     */
    private int maxSampleCount = 32;
    private int sampleCount;

    public SampleBatchBuffer() {
        super(2);
    }

    private boolean canAppend(InputBuffer sample) {
        // An empty batch accepts any sample, so one sample larger than the byte limit still goes
        // into its own batch.
        if (!hasSamples()) {
            return true;
        }
        if (this.sampleCount >= this.maxSampleCount) {
            return false;
        }
        ByteBuffer data = sample.data;
        // Rejects a sample whose bytes would push the batch past the fixed byte limit; a sample
        // with no data is always accepted.
        return data == null || this.data == null || this.data.position() + data.remaining() <= 3072000;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    public boolean hasSamples() {
        return this.sampleCount > 0;
    }

    public void setMaxSampleCount(int i) {
        Assertions.checkArgument(i > 0);
        this.maxSampleCount = i;
    }

    @Override
    public void clear() {
        super.clear();
        // lastTimeUs is not reset here; it is overwritten by the next append.
        this.sampleCount = 0;
    }

    public boolean append(InputBuffer sample) {
        // Encrypted samples, samples with supplemental data and end-of-stream markers throw
        // IllegalArgumentException rather than being batched.
        Assertions.checkArgument(!sample.isEncrypted());
        Assertions.checkArgument(!sample.hasSupplementalData());
        Assertions.checkArgument(!sample.isEndOfStream());
        if (!canAppend(sample)) {
            return false;
        }
        // The post-increment tests the old count, so this block runs only for the first sample. It
        // sets the batch's timeUs and takes the key-frame flag from that sample alone.
        if (this.sampleCount++ == 0) {
            this.timeUs = sample.timeUs;
            if (sample.isKeyFrame()) {
                setFlags(C.BUFFER_FLAG_KEY_FRAME);
            }
        }
        ByteBuffer source = sample.data;
        if (source != null) {
            // The backing buffer grows first if needed, and put then drains the source, so the
            // source's position ends at its limit.
            ensureSpaceForWrite(source.remaining());
            this.data.put(source);
        }
        this.lastTimeUs = sample.timeUs;
        return true;
    }

    public long getFirstTimeUs() {
        return this.timeUs;
    }

    public long getLastTimeUs() {
        return this.lastTimeUs;
    }
}
