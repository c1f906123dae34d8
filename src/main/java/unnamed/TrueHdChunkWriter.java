/*
 * Groups consecutive TrueHD samples into one metadata entry per chunk. sniffSyncHeader must first
 * see a sync frame with a nonzero sample count; until then appendSample drops samples. After that,
 * samples accumulate size, the chunk takes its time and flags from its first sample and its offset
 * from the latest, and it is written after 16 samples or when flushChunk is called. reset returns
 * to the unsynced state.
 */
package unnamed;

import java.io.IOException;

/**
 * TrueHD track payload writer that greedily combines multiple samples into larger chunks.
 */
public final class TrueHdChunkWriter {

    /**
     * Holds the 10 peeked header bytes; allocated once and reused.
     */
    private final byte[] syncBuffer;
    private int chunkOffset;
    private long chunkTimeUs;
    private int chunkFlags;
    private int chunkSize;
    private int pendingSamples;
    private boolean started;

    public TrueHdChunkWriter() {
        syncBuffer = new byte[10];
    }

    public void flushChunk(TrackOutput output, TrackOutput.SampleMetadata encryptionData) {
        // Writing nothing when no samples are pending makes repeated flushes harmless.
        if (pendingSamples > 0) {
            output.writeSampleMetadata(chunkTimeUs, chunkFlags, chunkSize, chunkOffset, encryptionData);
            pendingSamples = 0;
        }
    }

    public void reset() {
        started = false;
        // Pending samples are dropped, not written, and the next sync header must be sniffed
        // again.
        pendingSamples = 0;
    }

    public void appendSample(TrackOutput output, long timeUs, int sampleFlags, int size, int offset, TrackOutput.SampleMetadata encryptionData) {
        // Guards against samples that are not contiguous with the chunk built so far.
        Assertions.checkState(chunkOffset <= offset + size, "TrueHD chunk samples must be contiguous in the sample queue.");
        if (started) {
            pendingSamples++;
            // The first sample of a chunk sets its time and flags and restarts the size, e.g.
            // sizes 100, 120 and 80 give a chunk of 300 bytes with the first sample's time.
            if (pendingSamples == 1) {
                this.chunkTimeUs = timeUs;
                this.chunkFlags = sampleFlags;
                chunkSize = 0;
            }
            chunkSize += size;
            this.chunkOffset = offset;
            // A chunk holds at most 16 samples; the 16th appended sample writes it straight away.
            if (pendingSamples >= 16) {
                flushChunk(output, encryptionData);
            }
        }
    }

    public void sniffSyncHeader(ExtractorInput input) throws IOException {
        if (!started) {
            // Peeking and then rewinding the peek position leaves the input unread, so the same
            // bytes are still there for normal parsing.
            input.peekFully(syncBuffer, 0, 10);
            input.resetPeekPosition();
            // Once one header with a nonzero sample count is seen, peeking stops until reset.
            if (SyncframeParser.parseTrueHdSampleCount(syncBuffer) != 0) {
                started = true;
            }
        }
    }
}
