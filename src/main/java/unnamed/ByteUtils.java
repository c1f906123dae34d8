package unnamed;

/**
 * Byte utility methods.
 */
public abstract class ByteUtils {

    /**
     * Returns the given long value as a byte, checking that it lies in the range 0..255.
     */
    public static byte narrowToByte(long v) {
        // Rejects negatives and anything above 255. For example, 256 and -1 both fail.
        Assertions.checkArgument(v >> 8 == 0, "out of range: %s", v);
        return (byte) v;
    }

    /**
     * Returns the unsigned int representation for the given byte.
     */
    public static int toUnsignedInt(byte b) {
        // Masking maps -1 to 255.
        return b & 0xFF;
    }
}
