/*
 * Adapts a byte-array text decoder to the buffered decoder base. Subclasses implement decodeBytes,
 * and decode feeds it each input buffer's bytes, then stores the resulting text in an output
 * buffer along with the input's timestamp and subsample offset. Two input and two output buffers
 * are preallocated, and each output buffer hands itself back to this decoder when released.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class BufferedDecoder extends BaseDecoder<TextInputBuffer, TextOutputBuffer, TextDecoderException> implements TimedDecoder {
    private final String decoderName;

    protected abstract DecodedText decodeBytes(byte[] data, int length, boolean reset);

    protected BufferedDecoder(String name) {
        super(new TextInputBuffer[2], new TextOutputBuffer[2]);
        this.decoderName = name;
        // Input buffers start with room for 1024 bytes.
        setInitialInputBufferSize(1024);
    }

    @Override
    public void seek(long timeUs) {
    }

    @Override
    protected final TextInputBuffer createInputBuffer() {
        return new TextInputBuffer();
    }

    @Override
    protected final TextOutputBuffer createOutputBuffer() {
        return new TextOutputBuffer() {
            @Override
            public void release() {
                BufferedDecoder.this.releaseOutputBuffer(this);
            }
        };
    }

    @Override
    protected final TextDecoderException createException(Throwable e) {
        return new TextDecoderException("Unexpected decode error", e);
    }

    @Override
    protected final TextDecoderException decode(TextInputBuffer inputBuffer, TextOutputBuffer outputBuffer, boolean reset) {
        try {
            // lets the checked exception be caught although decodeBytes declares none
            if (false) {
                throw (TextDecoderException) null;
            }
            ByteBuffer inputData = (ByteBuffer) Assertions.checkNotNull(inputBuffer.data);
            // Only the first limit bytes of the backing array hold data, so the length is passed
            // alongside the array.
            DecodedText subtitle = decodeBytes(inputData.array(), inputData.limit(), reset);
            outputBuffer.setContent(inputBuffer.timeUs, subtitle, inputBuffer.subsampleOffsetUs);
            outputBuffer.skipped = false;
            // Null signals success; a decoding failure is returned as the exception rather than
            // thrown.
            return null;
        } catch (TextDecoderException e) {
            return e;
        }
    }
}
