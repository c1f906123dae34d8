package unnamed;

import androidx.media3.common.C;

/**
 * Stream that never produces media. Every read marks the buffer with
 * C.BUFFER_FLAG_END_OF_STREAM.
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
    buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
    return C.RESULT_BUFFER_READ;
  }

  @Override
  public int seekTo(long positionUs) {
    return 0;
  }
}
