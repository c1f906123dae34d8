/*
 * Adapts an Extractor to the StreamExtractor role. It registers itself as the extractor's output,
 * wraps each track the extractor declares in a TrackOutputWrapper, and forwards formats and
 * samples to outputs taken from a TrackOutputProvider. Formats of the configured track type are
 * merged with the manifest format through a FormatCombiner. init must come before reading, and
 * endTracks collects every track's format, after which no new track may appear. The nested factory
 * picks an extractor by MIME type.
 */
package unnamed;

import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.d;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Wraps an {@link Extractor} and hands each of its tracks to an output obtained from a
 * {@link ExtractorOutput.TrackOutputProvider}, combining extracted formats with the manifest format.
 */
public final class TrackExtractor implements StreamExtractor, ExtractorOutput {
    /**
     * Only tracks whose type equals this one get the manifest format as their override.
     */
    private final int trackType;
    private final FormatCombiner formatCombiner;


    public static final TrackExtractorFactory FACTORY = new TrackExtractorFactory();
    private final Extractor extractor;
    private final d manifestFormat;
    private final SparseArray<TrackOutputWrapper> trackOutputs;
    /**
     * A single holder serves all instances, because sniff never reads back what the extractor
     * writes into it.
     */
    private static final PositionHolder positionHolder = new PositionHolder();

    @Nullable private ExtractorOutput.TrackOutputProvider trackOutputProvider;
    @Nullable private SeekMap seekMap;
    private long startTimeUs;
    @Nullable private d[] formats;
    private boolean initialized;

    public TrackExtractor(
            Extractor extractor,
            int trackType,
            d manifestFormat) {
        this(extractor, trackType, manifestFormat, FormatCombiner.IDENTITY);
    }

    public TrackExtractor(
            Extractor extractor,
            int trackType,
            d manifestFormat,
            FormatCombiner formatCombiner) {
        this.extractor = extractor;
        this.trackType = trackType;
        this.manifestFormat = manifestFormat;
        trackOutputs = new SparseArray<>();
        this.formatCombiner = formatCombiner;
    }


    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Runs one read: a result of 1 fails the state check, 0 means the input is accepted, and
        // any other value gives false.
        int result = extractor.read(input, positionHolder);
        Checks.checkState(result != 1);
        return result == 0;
    }

    @Nullable
    @Override
    public SegmentIndex getSeekMap() {
        // A seek map that is neither a SegmentIndex nor able to supply one gives null, as does one
        // never set.
        if (seekMap instanceof SegmentIndex) {
            return (SegmentIndex) seekMap;
        } else if (seekMap instanceof SegmentIndexProvider) {
            return ((SegmentIndexProvider) seekMap).getSegmentIndex();
        }
        return null;
    }

    @Override
    public void init(
            TrackOutputProvider trackOutputProvider, long timeUs, long startTimeUs) {
        this.trackOutputProvider = trackOutputProvider;
        this.startTimeUs = startTimeUs;
        // The first call makes this object the extractor's output, so its track calls land in
        // track below, and seeks only for a set time. Later calls always seek, with an unset time
        // meaning 0, and rebind each existing wrapper to the new provider and start time.
        if (!initialized) {
            extractor.init(this);
            // C.TIME_UNSET marks an unset time
            if (timeUs != C.TIME_UNSET) {
                extractor.seek(0, timeUs);
            }
            initialized = true;
        } else {
            extractor.seek(0, timeUs == C.TIME_UNSET ? 0 : timeUs);
            for (int i = 0; i < trackOutputs.size(); i++) {
                trackOutputs.valueAt(i).initialize(trackOutputProvider, startTimeUs);
            }
        }
    }

    @Nullable
    @Override
    public d[] getFormats() {
        return formats;
    }

    @Override
    public TrackOutput track(int id, int type) {
        TrackOutputWrapper output = trackOutputs.get(id);
        if (output == null) {
            // New tracks are allowed only before endTracks has filled formats.
            Checks.checkState(formats == null);
            output =
                    new TrackOutputWrapper(
                            id,
                            type,
                            type == trackType ? manifestFormat : null,
                            formatCombiner);
            // The wrapper is bound at once, so samples before the next init reach the provider, or
            // are discarded when none is set yet.
            output.initialize(trackOutputProvider, startTimeUs);
            trackOutputs.put(id, output);
        }
        return output;
    }

    @Override
    public void setSeekMap(SeekMap seekMap) {
        this.seekMap = seekMap;
    }

    @Override
    public void endTracks() {
        // Reads each wrapper's last combined format in SparseArray order; the non-null check
        // requires every track to have reported a format first.
        d[] formats = new d[trackOutputs.size()];
        for (int i = 0; i < trackOutputs.size(); i++) {
            formats[i] = Checks.checkNotNull(trackOutputs.valueAt(i).pendingFormat);
        }
        this.formats = formats;
    }

    @Override
    public void release() {
        extractor.release();
    }


    /**
     * Relays one track: it combines and remembers formats and sends samples either to the
     * provider's output or to a discarding output.
     */
    private static final class TrackOutputWrapper implements TrackOutput {
        private final int trackId;
        private final int trackType;
        @Nullable private final d overrideFormat;
        private final DiscardingExtractorOutput discardOutput;
        private TrackOutput delegate;
        public d pendingFormat;
        private final FormatCombiner combiner;
        private long startTimeUs;

        private TrackOutputWrapper(
                int trackId,
                int trackType,
                @Nullable d overrideFormat,
                FormatCombiner combiner) {
            this.trackId = trackId;
            this.trackType = trackType;
            this.overrideFormat = overrideFormat;
            this.discardOutput = new DiscardingExtractorOutput();
            this.combiner = combiner;
        }

        @Override
        public void sampleMetadata(
                long timeUs,
                int flags,
                int size,
                int offset,
                @Nullable TrackOutput.CryptoData cryptoData) {
            // From the first sample at or after startTimeUs, output goes to the discard output
            // until the next initialize: with startTimeUs 5000000, a sample at 4999999 passes and
            // one at 5000000 is dropped.
            if (startTimeUs != C.TIME_UNSET && timeUs >= startTimeUs) {
                delegate = discardOutput;
            }
            Casts.castNonNull(delegate).sampleMetadata(timeUs, flags, size, offset, cryptoData);
        }

        @Override
        public void sampleData(SampleBuffer data, int length, int fragmentKey) {
            Casts.castNonNull(delegate).sampleData(data, length);
        }

        @Override
        public void format(d format) {
            // The combined format is kept before forwarding, so initialize can replay it to a new
            // delegate and endTracks can collect it.
            pendingFormat = combiner.combine(format, overrideFormat);
            Casts.castNonNull(delegate).format(pendingFormat);
        }

        @Override
        public int readFromInput(InputReader input, int length, boolean allowEndOfInput, int sampleDataPart)
            throws IOException {
            return Casts.castNonNull(delegate).sampleData(input, length, allowEndOfInput);
        }

        public void initialize(@Nullable TrackOutputProvider trackOutputProvider, long startTimeUs) {
            // Without a provider all output is discarded and startTimeUs keeps its old value.
            if (trackOutputProvider == null) {
                delegate = discardOutput;
                return;
            }

            this.startTimeUs = startTimeUs;
            TrackOutput delegate = trackOutputProvider.track(trackId, trackType);
            this.delegate = delegate;
            // A format seen earlier is replayed, so a fresh output learns it before any sample
            // arrives.
            if (pendingFormat != null) {
                delegate.format(pendingFormat);
            }
        }
    }

    public interface FormatCombiner {
        /**
         * IDENTITY returns the extracted format unchanged whenever there is no override.
         */
        FormatCombiner IDENTITY = (extractedFormat, overrideFormat) ->
                overrideFormat != null ? extractedFormat.i(overrideFormat) : extractedFormat;
        d combine(d extractedFormat, @Nullable d overrideFormat);
    }

    /**
     * Mutable settings shared by transformFormat and createExtractor; set them before creating
     * extractors.
     */
    public static final class TrackExtractorFactory implements ExtractorOutput.ExtractorFactory {
        private boolean cuesEnabled;
        private int sniffFlags;
        private CueParser.Factory subtitleParserFactory;

        public TrackExtractorFactory() {
            subtitleParserFactory = new DefaultCueParserFactory();
        }

        @Override
        public d transformFormat(d format) {
            // Only with cues enabled and a format the parser factory supports is the format
            // rebuilt with the cue MIME type and the factory's replacement behaviour; otherwise
            // the same object is returned.
            boolean transform = cuesEnabled && subtitleParserFactory.supportsFormat(format);
            if (!transform) {
                return format;
            }

            String fmt = "application/x-media3-cues";
            return format.b()
                    .y0(fmt)
                    .Y(subtitleParserFactory.getCueReplacementBehavior(format))
                    .U(
                            format.o
                                    + (format.k != null ? " " + format.k : ""))
                    .C0(Long.MAX_VALUE)
                    .P();
        }

        @Override
        @Nullable
        public ExtractorOutput createExtractor(
                int trackType,
                d format,
                boolean hasDrmInMasterPlaylist,
                List muxedCaptionFormats,
                @Nullable TrackOutput output,
                PlayerIdentity playerId) {
            String mimeType = format.n;
            Extractor extractor;
            if (MimeTypeUtil.isText(mimeType)) {
                // Text formats need cues, so with cues off no extractor is made and null is
                // returned.
                if (!cuesEnabled) {
                    return null;
                }
                extractor =
                        new CueExtractor(
                                subtitleParserFactory.create(format), format);
            } else if (MimeTypeUtil.isMatroska(mimeType)) {
                // Matroska always gets 1 and adds 2 when cues are off, giving 3 in that case.
                int extractorFlags = 1;
                if (!cuesEnabled) {
                    extractorFlags |= 2;
                }
                extractor =
                        new MkvExtractor(
                                subtitleParserFactory, extractorFlags);
            } else if (Objects.equals(mimeType, "image/jpeg")) {
                extractor = new JpegImageExtractor(1);
            } else if (Objects.equals(mimeType, "image/png")) {
                extractor = new PngImageExtractor();
            } else {
                // Any other container: flags come from the DRM switch, the cue setting and the sniff flags.
                int extractorFlags = hasDrmInMasterPlaylist ? 4 : 0;
                // With DRM and cues off the flags become 4 | 0x20 = 0x24, and then the bits
                // derived from the sniff flags are added.
                if (!cuesEnabled) {
                    extractorFlags |= 0x20;
                }
                extractorFlags |= Mp4FragmentExtractor.toExtractorFlags(sniffFlags);
                extractor =
                        new Mp4FragmentExtractor(
                                subtitleParserFactory,
                                extractorFlags,
                                null,
                                null,
                                muxedCaptionFormats,
                                output);
            }

            // Every branch except text with cues off reaches this point and wraps the chosen
            // extractor with the requested track type and this format as manifest format.
            return new TrackExtractor(extractor, trackType, format);
        }

        @Override
        public TrackExtractorFactory setCuesEnabled(boolean cuesEnabled) {
            this.cuesEnabled = cuesEnabled;
            return this;
        }

        @Override
        public TrackExtractorFactory setSniffFlags(int sniffFlags) {
            this.sniffFlags = sniffFlags;
            return this;
        }

        @Override
        public TrackExtractorFactory setSubtitleParserFactory(
                CueParser.Factory subtitleParserFactory) {
            this.subtitleParserFactory = Checks.checkNotNull(subtitleParserFactory);
            return this;
        }
    }
}
