/*
 * Builds a mode color filter from a data buffer and keeps the color value it was constructed with.
 */
package unnamed;

import com.microsoft.clarity.models.display.paints.colorfilters.ModeColorFilter;

public class ModeColorFilterReader extends ColorFilterReader {
    public final long color;

    public ModeColorFilterReader(long color, ReaderContext context, ParserFactory parserFactory) {
        super(color, context, parserFactory);
        Intrinsics.checkNotNullParameter(parserFactory, "parserFactory");
        this.color = color;
    }

    @Override // unnamed.ColorFilterReader
    public final ModeColorFilter createColorFilter(DataBuffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // The mode is read before the int because Java evaluates arguments left to right; the mask
        // keeps the int unsigned, so -1 becomes 4294967295.
        return new ModeColorFilter(null, buffer.readMode(), buffer.readInt() & 4294967295L);
    }

    @Override // unnamed.ColorFilterReader
    public long getColor() {
        return this.color;
    }
}
