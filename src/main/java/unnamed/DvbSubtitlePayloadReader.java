/*
 * Reads the payload of PES packets that carry DVB subtitles and writes each packet as one sample
 * to one output track per subtitle entry. createTracks must run first so that every slot in
 * outputs is filled. packetStarted arms the reader only when flag bit 4 is set, recording the pts
 * and expecting two header bytes. consume checks those bytes, 32 and then 0, and copies every
 * later byte of each chunk to every output. packetFinished emits one sample's metadata with the
 * total size and disarms the reader, and seek disarms it and forgets the time.
 */
package unnamed;

import androidx.media3.common.C;
import java.util.Collections;
import java.util.List;

public final class DvbSubtitlePayloadReader implements PesPayloadReader {
    private final List subtitleInfos;
    private final SampleSink[] outputs;
    private boolean started;
    private int bytesWritten;
    private int pesState;
    private long presentationTimeUs;
    private final String language;

    public DvbSubtitlePayloadReader(List subtitleInfos, String language) {
        this.subtitleInfos = subtitleInfos;
        this.language = language;
        this.outputs = new SampleSink[subtitleInfos.size()];
        this.presentationTimeUs = C.TIME_UNSET;
    }

    /**
     * An empty chunk returns false without reading or decrementing, so the same header check runs
     * again on the next chunk. Otherwise it reads one byte, disarms on a mismatch, and always
     * steps pesState down. Example: with state 2 and byte 32, the state becomes 1 and it returns
     * true; then byte 0 brings it to 0.
     */
    private boolean checkPesHeader(ByteCursor data, int expectedStartCode) {
        if (data.bytesLeft() == 0) {
            return false;
        }
        if (data.readUnsignedByte() != expectedStartCode) {
            this.started = false;
        }
        this.pesState--;
        return this.started;
    }

    @Override // unnamed.PesPayloadReader
    public void consume(ByteCursor data) {
        if (!this.started) {
            return;
        }
        // Both checks can pass within one call, so a chunk starting 32, 0 writes from its third
        // byte on; pesState 0 skips both checks.
        if (this.pesState == 2 && !this.checkPesHeader(data, 32)) {
            return;
        }
        if (this.pesState == 1 && !this.checkPesHeader(data, 0)) {
            return;
        }
        int position = data.getPosition();
        int sampleSize = data.bytesLeft();
        SampleSink[] trackOutputArray = this.outputs;
        // Every output reads from the same cursor, so rewinding to the saved position before each
        // write gives all tracks identical bytes.
        for (SampleSink output : trackOutputArray) {
            data.setPosition(position);
            output.writeData(data, sampleSize);
        }
        // This is counted once per chunk, not per track, so it equals the sample size each output
        // received.
        this.bytesWritten += sampleSize;
    }

    @Override // unnamed.PesPayloadReader
    public void seek() {
        this.started = false;
        this.presentationTimeUs = C.TIME_UNSET;
    }

    @Override // unnamed.PesPayloadReader
    public void packetFinished(boolean packetLost) {
        if (this.started) {
            // This fails if packetStarted armed the reader with C.TIME_UNSET as its pts.
            StateChecks.checkState(this.presentationTimeUs != C.TIME_UNSET);
            byte flags = 1;
            SampleSink[] cryptoInfo = this.outputs;
            for (SampleSink output : cryptoInfo) {
                // The value 1 is written as the sample flags for every subtitle sample, along with
                // the byte count collected since packetStarted.
                output.writeMetadata(this.presentationTimeUs,
                        flags, this.bytesWritten, 0, null);
            }
            this.started = false;
        }
    }

    @Override // unnamed.PesPayloadReader
    public void createTracks(StreamExtractor extractorOutput, TsReaderTypes.TrackIds idGenerator) {
        // Each entry advances the generator before its track and format ids are read. The format
        // is built from the format id, the reader's language, the application/dvbsubs type, and
        // the entry's initialization data and language.
        for (int i = 0; i < this.outputs.length; ++i) {
            TsReaderTypes.SubtitleInfo subtitleInfo = (TsReaderTypes.SubtitleInfo) this.subtitleInfos.get(i);
            idGenerator.nextId();
            SampleSink output = extractorOutput.openTrack(idGenerator.getTrackId(), 3);
            output.setFormat(new androidx.media3.common.d.b().j0(idGenerator.getFormatId()).W(this.language).y0("application/dvbsubs")
                    .k0(Collections.singletonList(subtitleInfo.initializationData)).n0(subtitleInfo.language).P());
            this.outputs[i] = output;
        }
    }

    @Override // unnamed.PesPayloadReader
    public void packetStarted(long pts, int flags) {
        // When bit 4 is clear in flags, no field changes.
        if ((flags & 4) == 0) {
            return;
        }
        this.started = true;
        this.presentationTimeUs = pts;
        this.bytesWritten = 0;
        // A value of 2 means two header bytes are still to be checked before the payload.
        this.pesState = 2;
    }
}
