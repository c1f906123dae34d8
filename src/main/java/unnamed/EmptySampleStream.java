package unnamed;

/**
 * Stream that never produces media. Every read marks the buffer with flag 4.
 */
public final class EmptySampleStream implements StreamReader {

  @Override
  public void prepare() {}

  @Override
  public boolean hasMore() {
    // Always reports more, so callers keep reading and get the same result.
    return true;
  }

  @Override
  public int readInto(
      FormatHolder formatHolder, DecoderBuffer buffer, int readFlags) {
    buffer.setFlags(4);
    return -4;
  }

  @Override
  public int seekTo(long positionUs) {
    return 0;
  }
}
