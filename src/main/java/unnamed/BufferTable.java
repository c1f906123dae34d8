package unnamed;

import java.nio.ByteBuffer;

public abstract class BufferTable {
  protected int tableOffset;
  private int vtableOffset;
  private int vtableLength;
  protected ByteBuffer buffer;

  ImplProvider defaultOptions = ImplProvider.getInstance();

  /**
   * Follows the relative offset stored at the given buffer position.
   *
   * @param offset buffer position holding the relative offset
   */
  protected int indirect(int offset) {
    // The stored int is relative to its own position: 12 stored at offset 100 points to 112.
    return offset + buffer.getInt(offset);
  }

  /**
   * Get the offset of a vtable field.
   *
   * @param offsetIndex offset of the field
   * @return offset in bytes, numerated from the offset of the table, or 0 if the field is
   *      not inside the vtable
   */
  protected int getVtableSlot(int offsetIndex) {
    // offsetIndex is a byte offset into the vtable. Slots at or beyond the vtable length read as
    // absent (0).
    if (offsetIndex < vtableLength) {
      return buffer.getShort(vtableOffset + offsetIndex);
    }

    return 0;
  }

  /**
   * Points this table at the given offset in the buffer.
   *
   * @param offset offset of the table in the buffer
   * @param buffer underlying buffer
   */
  protected void init(int offset, ByteBuffer buffer) {
    this.buffer = buffer;
    if (buffer != null) {
      this.tableOffset = offset;
      // The vtable lies at the table start minus the signed int stored there: a table at 200
      // holding 20 has its vtable at 180. The vtable's first short is its length in bytes.
      this.vtableOffset = offset - buffer.getInt(offset);
      this.vtableLength = this.buffer.getShort(this.vtableOffset);
    } else {
      // With no buffer, every offset is 0, so getVtableSlot reports every field as absent.
      this.tableOffset = 0;
      this.vtableOffset = 0;
      this.vtableLength = 0;
    }
  }

  /** Get the start of data of a vector whose offset is stored at "vectorOffset" in this object. */
  protected int getVectorElementOffset(int vectorOffset) {
    int position = vectorOffset + tableOffset;
    // Example: position 40 holding 8 puts the length at 48 and the data at 52.
    return position + buffer.getInt(position) + 4; // data starts after the length
  }

  /** Get the length of a vector whose offset is stored at "vectorOffset" in this object. */
  protected int getVectorLength(int vectorOffset) {
    int position = vectorOffset + tableOffset;
    int vectorLengthOffset = position + buffer.getInt(position);
    return buffer.getInt(vectorLengthOffset);
  }
}
