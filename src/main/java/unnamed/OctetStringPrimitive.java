/*
 * Holds a byte array as an ASN.1 primitive with tag 0x13 and renders it as a hex string. Equality
 * and hashing both use only the contents, and encoding writes that tag followed by the raw bytes.
 * codec builds instances from a stream by reading the contents and wrapping them through
 * createPrimitive.
 */
package unnamed;

/**
 * Base for primitive values with universal tag 19 (0x13) that hold raw bytes.
 */
public abstract class OctetStringPrimitive extends AsnPrimitive implements AsnEncodable {

  final byte[] contents;

  OctetStringPrimitive(byte[] contents, boolean copy) {
    // copy picks between ByteArrayUtils.copyOf and keeping the caller's array reference as is.
    this.contents = copy ? ByteArrayUtils.copyOf(contents) : contents;
  }

  /**
   * Wraps the given bytes without copying them.
   */
  static OctetStringPrimitive createPrimitive(byte[] contents) {
    return new DerOctetPrimitive(contents, false);
  }

  static final PrimitiveTypeCodec codec =
      new PrimitiveTypeCodec(OctetStringPrimitive.class, 0x13) {
        @Override
        AsnPrimitive decode(AsnInputStream ais) {
          return createPrimitive(ais.readContents());
        }
      };

  @Override
  public final String getString() {
    return HexEncoder.encode(contents);
  }

  @Override
  public final int hashCode() {
    return ByteArrayUtils.hashOf(contents);
  }

  @Override
  final boolean primitiveEquals(AsnPrimitive other) {
    // The other value must also be an OctetStringPrimitive; contents are then compared, matching
    // what hashCode is built from.
    if (!(other instanceof OctetStringPrimitive)) {
      return false;
    }
    OctetStringPrimitive that = (OctetStringPrimitive) other;
    return ByteArrayUtils.areEqual(contents, that.contents);
  }

  @Override
  final int encodedLength(boolean withTag) {
    return AsnOutputStream.getLengthOfEncoding(withTag, contents.length);
  }

  @Override
  final boolean isConstructed() {
    return false;
  }

  @Override
  final void encode(AsnOutputStream aos, boolean withTag) {
    aos.writeEncoding(withTag, 0x13, contents);
  }

  public String toString() {
    return getString();
  }
}
