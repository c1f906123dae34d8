/*
 * Turns each video tag's payload into samples for the track output. b reads the one-byte tag
 * header, keeps its frame type and checks the codec; c then handles the packet that follows. The
 * first configuration packet yields the output format and the NAL length-field size. Later data
 * packets are rewritten with a fixed 4-byte prefix per NAL unit and emitted as one sample.
 */
package unnamed;

import androidx.media3.common.Format;

/**
 * Parses FLV video tags.
 */
/* package */ final class FlvVideoTrackReader extends wR1 {
    /**
     * Its first 4 bytes are written ahead of every NAL unit; it is rewound to position 0 before
     * each write.
     */
    private final gg1 prefixBuffer = new gg1(d41.a);
    private final gg1 nalSizeBuffer = new gg1(4);
    /**
     * Size in bytes of each NAL length field, taken from the configuration packet; c relies on it
     * for every data packet.
     */
    private int nalLengthSize;
    private boolean hasSequenceHeader;
    /**
     * Set by b from the tag header and read by c, so b must run for a tag before c does.
     */
    private int frameType;
    private boolean wroteSample;

    public FlvVideoTrackReader(RU1 trackOutput) {
        super(trackOutput);
    }

    @Override
    protected boolean b(gg1 data) throws wR1.a {
        int header = data.Q();
        // Example: header 0x17 gives frame type 1 and codec 7, while 0x27 gives type 2 and codec
        // 7.
        int frameType = (header >> 4) & 0x0F;
        int videoCodec = header & 0x0F;
        if (videoCodec != 7) {
            throw new wR1.a("Video format not supported: " + videoCodec);
        }
        this.frameType = frameType;
        return frameType != 5;
    }

    @Override
    protected boolean c(gg1 data, long timeUs) throws ng1 {
        int packetType = data.Q();
        // Adds the offset read from the packet, scaled by 1000, to the tag time: timeUs 2,000,000
        // with offset 40 gives 2,040,000.
        long compositionTimeUs = timeUs + data.A() * 1000L;

        if (packetType == 0 && !hasSequenceHeader) {
            // Parse the sequence parameter set to obtain information about the stream.
            gg1 videoSequence = new gg1(new byte[data.a()]);
            data.u(videoSequence.f(), 0, data.a());
            uj config = uj.b(videoSequence);
            nalLengthSize = config.b;

            Format format =
                    new Format.Builder()
                            .W("video/x-flv")
                            .y0("video/avc")
                            .U(config.l)
                            .F0(config.c)
                            .h0(config.d)
                            .u0(config.k)
                            .k0(config.a)
                            .P();
            a.d(format);
            // From now on, later configuration packets fall through to the final branch and are
            // ignored.
            hasSequenceHeader = true;
            return false;
        } else if (packetType == 1 && hasSequenceHeader) {
            // Only start writing at a key frame; then prepare nalSizeBuffer.
            boolean isKeyframe = frameType == 1;
            if (!wroteSample && !isKeyframe) {
                return false;
            }
            byte[] nalSizeArray = nalSizeBuffer.f();
            nalSizeArray[0] = 0;
            nalSizeArray[1] = 0;
            nalSizeArray[2] = 0;
            // Only three bytes are zeroed because the length field always covers the last byte;
            // nalLengthSize 2 fills indexes 2 and 3 and leaves 0 and 1 zero.
            int nalSizeLengthOffset = 4 - nalLengthSize;

            // Write a length prefixed NALU to output.
            int bytesWritten = 0;
            while (data.a() > 0) {
                data.u(nalSizeBuffer.f(), nalSizeLengthOffset, nalLengthSize);
                nalSizeBuffer.f0(0);
                int naluLength = nalSizeBuffer.U();
                // Write the NALU prefix.
                prefixBuffer.f0(0);
                a.a(prefixBuffer, 4);
                bytesWritten += 4;
                // Write the NALU.
                a.a(data, naluLength);
                bytesWritten += naluLength;
            }
            // The size counts each 4-byte prefix plus its NAL unit, so units of 100 and 50 bytes
            // give 158.
            a.b(compositionTimeUs, isKeyframe ? 1 : 0, bytesWritten, 0, null);
            wroteSample = true;
            return true;
        } else {
            return false;
        }
    }
}
