/*
 * Abstract key base that passes the serial flag up to AbstractKey and leaves getEncoded for each
 * subclass to supply.
 */
package unnamed;

public abstract class AbstractEncodedKey extends AbstractKey
        implements EncodedKey {

    protected AbstractEncodedKey(boolean serial) {
        super(serial);
    }

    @Override
    public abstract byte[] getEncoded();
}
