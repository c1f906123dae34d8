/*
 * Encodes every byte written into Ascii85 text on the wrapped stream. write collects bytes in
 * groups of four and turns each full group into five characters from '!' to 'u', or a single 'z'
 * for four zero bytes, with a newline after each 72 characters. flush ends the current block: it
 * pads and writes any partial group, then writes the "~>" end marker and a newline, and resets the
 * counters, so a later write starts a new block. close flushes, closes the wrapped stream and
 * drops both buffers.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class Ascii85OutputStream extends FilterOutputStream {
   /**
    * Characters left on the current output line; a newline is written when it reaches zero.
    */
   private int column = 72;
   private int lineLength = 72;
   private int bufferCount = 0;
   private byte[] inputBuffer = new byte[4];
   private byte[] outputBuffer = new byte[5];
   /**
    * Stays true until a write after a flush, and flush writes nothing, not even the end marker,
    * while it is true.
    */
   private boolean empty = true;
   private char eodMarker = '~';

   Ascii85OutputStream(OutputStream stream) {
      super(stream);
   }

   // Encodes the four buffered bytes as five base-85 digits; an all-zero group becomes 'z'.
   private void encodeGroup() {
      // Packs the four bytes big-endian into an unsigned 32-bit value; the final mask removes the
      // sign bits carried by the unmasked first byte.
      long value = (((long)this.inputBuffer[0] << 8 | (long)(this.inputBuffer[1] & 255)) << 16 | (long)((this.inputBuffer[2] & 255) << 8) | (long)(this.inputBuffer[3] & 255)) & 4294967295L;
      if (value == 0L) {
         this.outputBuffer[0] = 122;
         // The zero second byte stops the write loop, so only the 'z' goes out; real digits are at
         // least 33 and never zero.
         this.outputBuffer[1] = 0;
      } else {
         // Divides by 85^4, 85^3 and 85^2 in turn, then splits the rest into 85s and units, and
         // adding 33 maps each digit 0-84 to '!' through 'u'. Example: the value 86 gives digits
         // 0,0,0,1,1, written as !!!"".
         long digit = value / 52200625L;
         this.outputBuffer[0] = (byte)((int)digit + 33);
         value -= 52200625L * digit;
         digit = value / 614125L;
         this.outputBuffer[1] = (byte)((int)digit + 33);
         value -= 614125L * digit;
         digit = value / 7225L;
         this.outputBuffer[2] = (byte)((int)digit + 33);
         value -= 7225L * digit;
         this.outputBuffer[3] = (byte)((int)(value / 85L) + 33);
         this.outputBuffer[4] = (byte)((int)(value % 85L) + 33);
      }
   }

   @Override
   public void close() throws IOException {
      try {
         this.flush();
         super.close();
      } finally {
         this.outputBuffer = null;
         this.inputBuffer = null;
      }
   }

   @Override
   public void flush() throws IOException {
      if (!this.empty) {
         if (this.bufferCount > 0) {
            // Pad the partial group with zeros and write only bufferCount + 1 digits
            for(int i = this.bufferCount; i < 4; ++i) {
               this.inputBuffer[i] = 0;
            }

            this.encodeGroup();
            // A zero-padded partial group must still be written as digits, not as 'z', so it
            // becomes five '!' characters.
            if (this.outputBuffer[0] == 122) {
               for(int i = 0; i < 5; ++i) {
                  this.outputBuffer[i] = 33;
               }
            }

            // n leftover bytes give n+1 characters; two bytes give three.
            for(int i = 0; i < this.bufferCount + 1; ++i) {
               this.out.write(this.outputBuffer[i]);
               --this.column;
               if (this.column == 0) {
                  this.out.write(10);
                  this.column = this.lineLength;
               }
            }
         }

         // Reserves a column for the marker, and if the line is full a newline goes before it.
         --this.column;
         if (this.column == 0) {
            this.out.write(10);
         }

         this.out.write(this.eodMarker);
         // Writes '>' after the marker character, giving "~>", then a newline.
         this.out.write(62);
         this.out.write(10);
         this.bufferCount = 0;
         this.column = this.lineLength;
         this.empty = true;
         super.flush();
      }

   }

   @Override
   public void write(int b) throws IOException {
      this.empty = false;
      int index = this.bufferCount;
      this.bufferCount = index + 1;
      this.inputBuffer[index] = (byte)b;
      if (this.bufferCount >= 4) {
         this.encodeGroup();

         for(index = 0; index < 5 && this.outputBuffer[index] != 0; ++index) {
            this.out.write(this.outputBuffer[index]);
            --this.column;
            if (this.column == 0) {
               this.out.write(10);
               this.column = this.lineLength;
            }
         }

         this.bufferCount = 0;
      }

   }
}
