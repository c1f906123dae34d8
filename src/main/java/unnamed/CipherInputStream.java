package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Reads from the wrapped stream in chunks of up to 512 bytes and passes each through the cipher.
 * doFinal runs at most once, either at end of stream or on close.
 */
public class CipherInputStream extends FilterInputStream {

    /**
     * Creates a new {@link CipherInputStream} wrapping the given input stream
     * and passing its contents through the given cipher.
     *
     * @param in
     *      The input stream to wrap.
     * @param cipher
     *      The cipher applied to the data read from the wrapped stream.
     */
    public CipherInputStream(InputStream in, Cipher cipher) {
        super(in);
        this.cipher = cipher;
    }

    /**
     * {@link Cipher} responsible for encrypting or decrypting data.
     */
    private final Cipher cipher;

    /**
     * The cipher input buffer. This buffer is used to read cipher text into
     * memory from the underlying input stream, so that it can be decoded into
     * clear text for use by the client.
     */
    private final byte[] inputBuffer = new byte[512];

    /**
     * Decoded cipher output, ready to be read by the client.
     */
    private byte[] output;

    /**
     * The position of the next byte to read from the output buffer.
     */
    private int outputPos;

    /**
     * The number of decoded bytes in the output buffer. This may be less than
     * the actual buffer size when we reach the end of the input stream.
     */
    private int outputSize;

    /**
     * Flag that indicates whether or not
     * {@link #finishCipher()} has been called.
     */
    private boolean finished = false;

    /**
     * Calls {@link Cipher#doFinal()} if it hasn't been called already.
     *
     * @return the final block, or null if the cipher was already finished
     */
    private byte[] finishCipher() throws ChainedException {
        try {
            if (!finished) {
                // The flag is set before doFinal, so if doFinal throws, later calls return null
                // instead of retrying.
                finished = true;
                return cipher.doFinal();
            }

            return null;
        }
        catch (GeneralSecurityException e) {
            throw new ChainedException("Error finalising cipher", e);
        }
    }

    /**
     * Fills the output buffer if there are still contents of the underlying
     * stream remaining to be decoded.
     *
     * @return the number of decoded bytes available, or -1 at the end of the stream
     */
    private int fillBuffer() throws IOException {
        if (finished) {
            return -1;
        }

        else {
            outputPos = 0;
            outputSize = 0;

            int n;

            // Read and update ciphers until we have at least one byte of output:
            while (outputSize == 0) {
                // update can return null or an empty array while the cipher holds back an
                // incomplete block, so the loop reads again.
                n = in.read(inputBuffer);

                // Reached end of stream, finalise cipher:
                if (n == -1) {
                    byte[] finalBlock = finishCipher();
                    this.output = finalBlock;

                    // An empty final block ends the stream. output may be null here, but
                    // outputSize stays 0, so no read touches it.
                    if (finalBlock == null || finalBlock.length == 0) {
                        return -1;
                    }

                    else {
                        outputSize = finalBlock.length;
                    }
                }

                else {
                    output = cipher.update(inputBuffer, 0, n);

                    if (output != null) {
                        outputSize = output.length;
                    }
                }
            }

            return outputSize;
        }
    }



    // InputStream implementation -----------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public int available() {
        // Counts only bytes already decoded, never bytes still in the wrapped stream or held
        // inside the cipher.
        return outputSize - outputPos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        try {
            in.close();
        }

        finally {
            // Runs in finally so the cipher is finished even when closing the wrapped stream
            // throws. Any final block is discarded.
            if (!finished) {
                finishCipher();
            }
        }

        // After close, available returns 0.
        outputPos = 0;
        outputSize = 0;
    }

    /**
     * Mark is not supported by this input stream.
     */
    @Override
    public void mark(int readlimit) {
    }

    /**
     * Mark is not supported by this input stream.
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        if (outputPos >= outputSize) {
            if (fillBuffer() < 0) {
                return -1;
            }
        }

        // The mask keeps the result in 0..255, so a decoded 0xFF byte is not mistaken for end of
        // stream.
        return output[outputPos++] & 0x000000FF;
    }

    /**
     * Mark is unsupported by this input stream.
     */
    @Override
    public void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(long n) {
        if (n <= 0) {
            return 0;
        }

        // Skips only within decoded bytes and never reads further. For example, n = 1000 with 40
        // decoded bytes skips 40.
        int skipped = (int)Math.min(n, available());
        outputPos += skipped;
        return skipped;
    }

    /**
     * Reads up to {@code len} decoded bytes into {@code b}, starting at
     * {@code off}. At most the bytes currently decoded are returned; the
     * output buffer is refilled only when it is empty.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (outputPos >= outputSize) {
            if (fillBuffer() < 0) {
                return -1;
            }
        }

        // Returns at most what one fill decoded, so callers needing len bytes must loop.
        int read = Math.min(len, available());
        System.arraycopy(output, outputPos, b, off, read);
        outputPos += read;
        return read;
    }
}
