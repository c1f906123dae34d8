package unnamed;

/**
 * Primitive value that holds its content as a byte array, encoded with tag 26.
 */
public abstract class DerOctetString extends AsnPrimitive implements AsnEncodable {
    static final PrimitiveTypeCodec TYPE;
    static {
        // Decoder for tag 26. It wraps the decoded bytes without copying them.
        TYPE = new PrimitiveTypeCodec(DerOctetString.class, 26) {
            @Override
            AsnPrimitive decodePrimitive(AsnInputStream in) {
                return DerOctetString.fromBytes(in.getBytes());
            }
        };
    }

    final byte[] octets;

    DerOctetString(byte[] data, boolean copyData) {
        // With copyData false, the object shares the caller's array, so that array must not change
        // afterwards.
        octets = (copyData) ? ByteArrayUtils.copy(data) : data;
    }

    static DerOctetString fromBytes(byte[] data) {
        // Does not copy, so the caller gives up the array.
        return new ByteArrayWrapper(data, false);
    }

    /**
     * Returns the content converted to a string.
     *
     * @return The string form of the stored bytes.
     */
    @Override
    public final String getString() {
        // Hex encoding of the bytes, not a character decoding.
        return HexEncoder.encode(this.octets);
    }

    /**
     * Returns a hashcode computed over the stored bytes, in line with the spec
     * for {@link Object#hashCode()}.
     *
     * @return A hash code value for this object.
     */
    @Override
    public final int hashCode() {
        return ByteArrayUtils.hash(this.octets);
    }

    @Override
    final boolean primitiveEquals(AsnPrimitive other) {
        if (!(other instanceof DerOctetString)) {
            return false;
        }
        DerOctetString that = (DerOctetString) other;
        // Equality is by byte content, which matches hashCode.
        return ByteArrayUtils.areEqual(this.octets, that.octets);
    }

    @Override
    final void encode(AsnOutputStream out, boolean withTag) {
        out.writeEncoded(withTag, 26, this.octets);
    }

    @Override
    final boolean isConstructed() {
        return false;
    }

    @Override
    final int encodedLength(boolean withTag) {
        // The tag and length header are counted only when withTag is true.
        return AsnOutputStream.lengthOfEncoding(withTag, this.octets.length);
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
