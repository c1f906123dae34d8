/*
 * Reads the TrueType loca table into ttf.I0() + 1 offsets, using the offset format stored in the
 * head table.
 */
package unnamed;

import java.io.IOException;

public class LocaTable extends qR1 {
    private long[] offsets;

    LocaTable(tW1 parent) {
        super(parent);
    }

    @Override
    void e(tW1 ttf, nR1 data) throws IOException {
        es0 head = ttf.r0();
        if (head == null) {
            throw new IOException("Could not get head table");
        }
        // The extra entry lets glyph i span offsets[i] to offsets[i + 1].
        int count = ttf.I0() + 1;
        this.offsets = new long[count];
        for (int i = 0; i < count; i++) {
            // Format 0 stores halved offsets as shorts, format 1 stores full offsets as ints.
            if (head.j() == 0) {
                // For example, a stored 100 gives byte offset 200.
                this.offsets[i] = data.x0() * 2;
            } else {
                if (head.j() != 1) {
                    throw new IOException("Error:TTF.loca unknown offset format.");
                }
                this.offsets[i] = data.t0();
            }
        }
        // Set only after every offset has been read; a thrown IOException leaves it unset.
        this.e = true;
    }

    public long[] getOffsets() {
        return this.offsets;
    }
}
