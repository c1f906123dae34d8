package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a file in fixed-size blocks and keeps the most recently used blocks in an LRU cache.
 * <p>
 * A seek outside the current block switches to the cached block for the new offset, reading it
 * from the file if it is not cached yet.
 * <p>
 * The {@code peek()} and {@code length()} methods go beyond plain stream reading.
 */
public class BlockCachingInputStream
        extends InputStream implements RandomAccessSource {

    private final RandomAccessFile file;
    private final long length;

    /**
     * These three values must stay in step, since they are computed only once. Shift 12 gives
     * 4096-byte blocks. The mask clears the low 12 bits, so position 10000 maps to block 8192 at
     * offset 1808.
     */
    private int blockShift = 12; // (in bits)
    private int blockSize = 1 << blockShift;
    private long blockMask = -1l << blockShift;
    private java.io.File cacheFile;

    // buffer & eviction
    private int cacheSize = 1000;
    private byte[] evictedBuffer = null;

    /**
     * Access order (true) makes this an LRU cache. At most cacheSize blocks are kept, 1000 × 4096
     * bytes, about 4 MB.
     */
    private final Map<Long, byte[]> blockCache = new LinkedHashMap<Long, byte[]>(cacheSize, 0.75f, true) {

        private static final long serialVersionUID = -6302488539257741101L;

        protected boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest) {
            boolean remove = size() > cacheSize;
            if (remove)
                evictedBuffer = eldest.getValue(); // recycle evicted cache block buffer
            return remove;
        }

    };
    private boolean closed;
    private long currentBlockOffset = -1l;
    private byte[] buffer = new byte[blockSize];
    private int bufferPosition = 0;
    private long position = 0l;

    public BlockCachingInputStream(java.io.File file)
            throws IOException {
        this.file = new RandomAccessFile(file, "r");
        length = file.length();
        // Loads the first block so that buffer is valid before any read.
        seek(0l);
    }

    private void deleteCacheFile() {
        if (cacheFile != null)
            cacheFile.delete();
    }

    private byte[] readBlock()
            throws IOException {
        byte[] buffer;

        // recycle eviction buffer, if available
        if (evictedBuffer != null) {
            buffer = evictedBuffer;
            evictedBuffer = null;
        } else {
            buffer = new byte[blockSize];
        }

        int bytesRead = 0;
        // Fills the block until it is full or the file ends. A recycled buffer keeps old bytes
        // past the file's end. Reads are capped at length, so those bytes are never returned.
        while (bytesRead < blockSize) {
            int n = file.read(buffer, bytesRead, blockSize - bytesRead);
            if (n < 0)
                break;
            bytesRead += n;
        }

        return buffer;
    }

    public int available() {
        // Clamped for files longer than Integer.MAX_VALUE bytes.
        return (int) Math.min(length - position, Integer.MAX_VALUE);
    }

    public byte[] readFully(int size)
            throws IOException {
        byte[] buffer = new byte[size];

        int totalRead = 0;
        while (true) {
            // Loops because one read returns at most the rest of the current block. Running out
            // early throws EOFException.
            int read = read(buffer, totalRead, size - totalRead);
            if (read < 0)
                throw new EOFException();
            totalRead += read;
            if (totalRead >= size)
                break;
        }

        return buffer;
    }

    public void close()
            throws IOException {
        file.close();
        deleteCacheFile();
        blockCache.clear();
        closed = true;
    }

    public boolean isAtEnd()
            throws IOException {
        return (peek() == -1);
    }

    public long getPosition() {
        return position;
    }

    public long length() {
        return length;
    }

    public void unread(int offset)
            throws IOException {
        seek(getPosition() - offset);
    }

    public int peek()
            throws IOException {
        int peek = read();
        // Unreading goes through seek, which may switch back to the previous block if the read
        // crossed a boundary.
        if (peek != -1)
            unread(1);
        return peek;
    }

    public int read()
            throws IOException {
        if (position >= length)
            return -1;
        // A position equal to blockSize means the block is used up. Seeking loads the next one.
        if (bufferPosition == blockSize)
            seek(position); // seek to a new block start.
        position++;
        return buffer[bufferPosition++] & 0xFF;
    }

    public void seek(long pos)
            throws IOException {
        // already in this block ?
        long newBlockOffset = pos & blockMask;
        if (newBlockOffset != currentBlockOffset) {
            // new block
            byte[] newBuffer = blockCache.get(newBlockOffset);
            if (newBuffer == null) {
                // not in cache; read from disk
                file.seek(newBlockOffset);
                newBuffer = readBlock();
                blockCache.put(newBlockOffset, newBuffer);
            }
            currentBlockOffset = newBlockOffset;
            buffer = newBuffer;
        }

        // This is always in 0 to blockSize-1, because newBlockOffset is pos with the low bits
        // cleared.
        bufferPosition = (int) (pos - currentBlockOffset);
        position = pos;
    }

    public long skip(long n)
            throws IOException {
        // Skips never go past the end of the file.
        if (length - position < n)
            n = length - position;

        // we short circuit skips w/in current block
        if (n < blockSize && bufferPosition + n <= blockSize) {
            bufferPosition += n;
            position += n;
            return n;
        }

        // otherwise just seek ahead
        else {
            seek(position + n);
            return n;
        }
    }

    public int read(byte[] bytes)
            throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] b, int off, int len)
            throws IOException {
        if (position >= length)
            return -1;

        // reads don't cross block boundaries; only arraycopy is used to copy the data out
        if (bufferPosition == blockSize)
            seek(position);

        // A single call never crosses a block or the end of the file, so it may return fewer bytes
        // than asked.
        len = Math.min(blockSize - bufferPosition, len);
        if (length - position < blockSize)
            len = Math.min(len, (int) (length - position));

        System.arraycopy(buffer, bufferPosition, b, off, len);
        bufferPosition += len;
        position += len;
        return len;
    }
}
