/*
 * Implements the RC4 stream cipher: setKey fills a 256-entry permutation from the key, and each
 * byte is XORed with the next keystream byte. Because the same operation both encrypts and
 * decrypts, the two directions differ only in the input. State carries across calls, so setKey
 * must come first and bytes must be fed in order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the RC4 stream cipher.
 */
class Rc4Cipher {
    /**
     * A permutation of 0 to 255, with x and y as its two running indices.
     */
    private final int[] state = new int[256];
    private int x, y;

    /**
     * Maps a signed byte to 0 to 255; for example -1 becomes 255.
     */
    private static int toUnsigned(byte b) {
        return b < 0 ? b + 256 : b;
    }

    private static void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    /**
     * Resets both indices, rejects keys outside 1 to 32 bytes, then swaps entries while cycling
     * through the key bytes.
     */
    public void setKey(byte[] key) {
        x = 0;
        y = 0;
        if (key.length < 1 || key.length > 32) {
            throw new IllegalArgumentException(
                    "number of bytes must be between 1 and 32");
        }
        for (int i = 0; i < state.length; i++) {
            state[i] = i;
        }
        int index1 = 0;
        int index2 = 0;
        for (int i = 0; i < state.length; i++) {
            index2 = (toUnsigned(key[index1]) + state[i] + index2) % 256;
            swap(state, i, index2);
            index1 = (index1 + 1) % key.length;
        }
    }

    /**
     * Advances x and y, swaps those entries, and uses their sum mod 256 to pick the keystream
     * byte.
     */
    public void cryptByte(byte in, OutputStream out) throws IOException {
        x = (x + 1) % 256;
        y = (state[x] + y) % 256;
        swap(state, x, y);
        int index = (state[x] + state[y]) % 256;
        byte keyStreamByte = (byte) state[index];
        byte result = (byte) (keyStreamByte ^ in);
        out.write(result);
    }

    /**
     * Reads in chunks of up to 1024 bytes until read returns -1.
     */
    public void crypt(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;

        while ((read = in.read(buffer)) != -1) {
            cryptBytes(buffer, 0, read, out);
        }
    }

    public void cryptBytes(byte[] data, int offset, int length,
                           OutputStream out) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            cryptByte(data[i], out);
        }
    }

    public void cryptBuffer(byte[] data, OutputStream out) throws IOException {
        for (byte b : data) {
            cryptByte(b, out);
        }
    }
}
