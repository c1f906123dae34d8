package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Big-endian reader over a byte array with a movable cursor. Reads past the end throw EOFException
 * or return -1, depending on the method.
 */
public class ByteArrayReader {

    private final byte[] data;

    private int position = 0;

    public ByteArrayReader(byte[] data) {
        this.data = data;
    }

    /**
     * Peek an unsigned byte at the given offset, or return -1 outside the data.
     */
    private int peekByte(int offset) {
        try {
            // Any out-of-range index, negative ones included, throws inside the array access and
            // becomes -1.
            return data[position + offset] & 0xff;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Read an unsigned byte and advance data pointer, or return -1 at the
     * end of the data.
     */
    private int readUnsignedByteOrMinusOne() {
        try {
            final int result = data[position] & 0xff;
            position++;
            return result;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public int getPosition() {
        return position;
    }

    public boolean hasRemaining() {
        return position < data.length;
    }

    public int getLength() {
        return data.length;
    }


    /**
     * Peek an unsigned byte at the given offset.
     */
    public int peekUnsignedByte(int offset) throws EOFException {
        final int result = peekByte(offset);
        if (result < 0)
            throw new EOFException();
        return result;
    }

    /**
     * Read a byte and advance data pointer, or return -1 at the end of the data.
     */
    public byte readByte() {
        try {
            // A result of -1 at the end cannot be told apart from a stored 0xFF byte.
            final byte result = data[position];
            position++;
            return result;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public byte[] readBytes(int length) throws IOException {
        if (length < 0)
            throw new IOException("length is negative");
        // Compared by subtraction so that a large length cannot overflow. On failure the position
        // is left unchanged.
        if (data.length - position < length)
            throw new EOFException();
        byte[] result = new byte[length];
        System.arraycopy(data, position, result, 0, length);
        position += length;
        return result;
    }


    public int readInt() throws EOFException {
        final int ch1 = readUnsignedByteOrMinusOne();
        final int ch2 = readUnsignedByteOrMinusOne();
        final int ch3 = readUnsignedByteOrMinusOne();
        final int ch4 = readUnsignedByteOrMinusOne();
        // Any -1 makes the OR negative. Bytes read before the end stay consumed. Example: 00 00 01
        // 02 gives 258.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | ch4;
    }

    public short readShort() throws EOFException {
        // Example: FF FE reads as 65534 unsigned, which becomes -2.
        return (short) readUnsignedShort();
    }

    /**
     * Read an unsigned-byte and advance data pointer, or throw an
     * {@link EOFException} when encountering this event.
     */
    public int readUnsignedByte() throws EOFException {
        final int result = readUnsignedByteOrMinusOne();
        if (result < 0)
            throw new EOFException();
        return result;
    }

    /**
     * Read an unsigned-short and advance data pointer, or throw an
     * {@link EOFException} when encountering this event.
     */
    public int readUnsignedShort() throws EOFException {
        final int ch1 = readUnsignedByteOrMinusOne();
        final int ch2 = readUnsignedByteOrMinusOne();

        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return (ch1 << 8) | ch2;
    }

    /**
     * No bounds check. A position past the end makes later reads fail; a negative one still
     * reports hasRemaining as true.
     */
    public void setPosition(int pos) {
        position = pos;
    }
}
