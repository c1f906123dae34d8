/*
 * Adapts a ChunkDecoder to BufferedDecoder by decoding each buffer from offset zero over its valid
 * size, resetting the delegate first when the chunk is final.
 */
package unnamed;

final class StreamDecoder extends BufferedDecoder {
    private final ChunkDecoder delegate;

    public StreamDecoder(final String file, final ChunkDecoder delegate) {
        super(file);
        this.delegate = delegate;
    }

    @Override
    protected DecodeResult decodeBytes(final byte[] buffer, final int size, final boolean finalChunk) {
        if (finalChunk) {
            this.delegate.reset();
        }
        return this.delegate.decode(buffer, 0, size);
    }
}
