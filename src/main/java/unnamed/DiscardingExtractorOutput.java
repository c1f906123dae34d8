/*
 * A TrackOutput that drops everything: formats and sample metadata are ignored, and sample bytes
 * are either skipped or read into a scratch buffer and thrown away.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class DiscardingExtractorOutput implements TrackOutput {
   private final byte[] readBuffer = new byte[4096];

   @Override
   public void sampleMetadata(long timeUs, int flags, int size, int offset, TrackOutput.CryptoData cryptoData) {
   }

   @Override
   public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
      data.skipBytes(length);
   }

   @Override
   public void format(androidx.media3.common.Format format) {
   }

   @Override
   public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
      // At most 4096 bytes are taken per call, so a request for 10000 returns no more than 4096,
      // and the count can be less than length.
      length = Math.min(this.readBuffer.length, length);
      length = input.read(this.readBuffer, 0, length);
      // A result of -1 means end of input; it is passed back only when allowEndOfInput is true,
      // and otherwise EOFException is thrown.
      if (length == -1) {
         if (!allowEndOfInput) {
            throw new EOFException();
         } else {
            return -1;
         }
      } else {
         return length;
      }
   }
}
