/*
 * Encodes any object to bytes through one shared encoder built once with
 * ProtoEncoderConfig.CONFIG.
 */
package unnamed;

public abstract class ByteSerializer {
    private static final ProtobufEncoder serializer = ProtobufEncoder.builder().configureWith(ProtoEncoderConfig.CONFIG).build();

    public static byte[] serialize(final Object toSerialize) {
        return serializer.encode(toSerialize);
    }
}
