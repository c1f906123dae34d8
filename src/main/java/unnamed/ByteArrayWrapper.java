/*
 * Subclass of DerOctetString that only forwards its constructor arguments.
 */
package unnamed;

public class ByteArrayWrapper extends DerOctetString {
    ByteArrayWrapper(byte[] array, boolean isConstructed) {
        super(array, isConstructed);
    }
}
