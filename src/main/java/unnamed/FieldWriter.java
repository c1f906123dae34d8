package unnamed;

import java.io.IOException;

/**
 * Accepts field values keyed by a field descriptor.
 */
public interface FieldWriter {

  /**
   * Used to add a field of type {@code int} to the writer.
   */
  public FieldWriter add(ff0 field, int value) throws IOException;

  /**
   * Used to add a field of type {@code long} to the writer.
   */
  public FieldWriter add(ff0 field, long value) throws IOException;

  /**
   * Used to add a field of type {@code double} to the writer.
   */
  public FieldWriter add(ff0 field, double value) throws IOException;

  /**
   * Used to add a field of type {@code boolean} to the writer.
   */
  public FieldWriter add(ff0 field, boolean value) throws IOException;

  /**
   * Used to add a field of type {@link Object} to the writer.
   */
  public FieldWriter add(ff0 field, Object value) throws IOException;
}
