package unnamed;

/** Writes data into a digest output. */
abstract class HashInputs {

  static void updateBytes(byte[] bytes, DigestOutput digestOutput) {
    // The whole array is written with no length prefix.
    digestOutput.update(bytes, 0, bytes.length);
  }

  /** Writes a 2-byte integer in big endian form. */
  static void writeShort(short i, DigestOutput digestOutput) {
    digestOutput.writeByte((byte) (i >>> 8));
    digestOutput.writeByte((byte) i);
  }

  /** Writes a 4-byte integer in big endian form. */
  static void writeInt(int i, DigestOutput digestOutput) {
    // Most significant byte first: 0x01020304 is written as 01 02 03 04.
    digestOutput.writeByte((byte) (i >>> 24));
    digestOutput.writeByte((byte) (i >>> 16));
    digestOutput.writeByte((byte) (i >>> 8));
    digestOutput.writeByte((byte) i);
  }

}
