/*
 * Wraps an encoded key description as a PrivateKey that reports algorithm "NH" and format
 * "PKCS#8". The constructor and deserialization both go through initFromProto, which stores the
 * algorithm info and builds the key material through KeyParameterFactory. Both fields are
 * transient, so serialization writes only the getEncoded bytes and rebuilds both fields from those
 * bytes on read. Equality and hashing use only the raw key data.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

public class EncodedPrivateKey implements Key, PrivateKey {
    private static final long serialVersionUID = 1;
    private transient NhKeyMaterial privateKey;
    private transient AlgorithmInfo algorithmId;

    public EncodedPrivateKey(EncodedKeyInfo keyProto) {
        initFromProto(keyProto);
    }

    private void initFromProto(EncodedKeyInfo keyProto) {
        this.algorithmId = keyProto.getAlgorithmInfo();
        this.privateKey = (NhKeyMaterial) KeyParameterFactory.create(keyProto);
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        // This must follow defaultReadObject, because writeObject appends the encoded byte array
        // after the default fields.
        initFromProto(EncodedKeyInfo.fromBytes((byte[]) objectInputStream.readObject()));
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(getEncoded());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EncodedPrivateKey)) {
            return false;
        }
        EncodedPrivateKey other = (EncodedPrivateKey) obj;
        // Only the key bytes are compared, so two keys with different algorithm info but the same
        // data are equal.
        return ByteArrays.areEqual(this.privateKey.getKeyData(), other.privateKey.getKeyData());
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    @Override
    public byte[] getEncoded() {
        try {
            // Re-encodes the key from the stored material and algorithm info on every call.
            return KeyInfoFactory.create(this.privateKey, this.algorithmId).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        return ByteArrays.hashCode(this.privateKey.getKeyData());
    }
}
